/*
 * Builds a BookDetailsModel from a ContentWithDetails relation. Most fields are copied from the
 * stored record. Stored ids are resolved into model values through the fromTypeId, fromId and
 * fromApiKey lookups. The attached courses are converted by the injected
 * ChapterTranslationFromEntityMapper.
 */
package app.data.database.mapper

import common.mapper.util.mapEach
import core.mapper.SuspendMapper
import learn.english.lango.core.model.BookDetailsModel
import learn.english.lango.core.model.ContentStatus
import learn.english.lango.core.model.ContentType
import learn.english.lango.core.model.LanguageLevel
import learn.english.lango.data.database.model.relation.ContentWithDetails
import learn.english.lango.domain.model.ContentLanguageType

/**
 * Used only for the courses list, which is passed to mapEach together with input.courses; because
 * that mapper suspends, map must be called from a coroutine.
 */
class ContentFromEntityMapper(
    private val tagFromEntityMapper: ChapterTranslationFromEntityMapper
) : SuspendMapper<ContentWithDetails, BookDetailsModel> {
    override suspend fun map(input: ContentWithDetails): BookDetailsModel {
        // Fields come from input.record, except courses, from and to, which are read from the
        // relation itself.
        with(input.record) {
            // sortOrder on the record becomes order on the model, and level is resolved with
            // LanguageLevel.fromTypeId, whereas LanguageSettingsMapper resolves a lesson's level
            // with fromApiKey.
            return BookDetailsModel(
                id = id,
                names = names,
                descriptions = descriptions,
                pages = pages,
                year = year,
                authors = authors,
                cover = cover,
                isbn = isbn,
                isFavorite = isFavorite,
                languageType = ContentLanguageType.fromTypeId(languageTypeId),
                isAudio = isAudio,
                level = LanguageLevel.fromTypeId(levelId),
                categories = categories,
                courses = tagFromEntityMapper.mapEach(input.courses),
                contentType = ContentType.fromApiKey(contentTypeId),
                publishTime = publishTime,
                isPublished = isPublished,
                rating = rating,
                status = ContentStatus.fromId(statusId),
                isPremium = isPremium,
                from = input.from,
                to = input.to,
                order = sortOrder
            )
        }
    }
}
