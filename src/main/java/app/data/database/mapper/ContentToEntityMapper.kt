/*
 * Flattens a BookDetailsModel into a ContentRecord for storage, writing the model's typed fields
 * back as typeId, intKey, apiKey or id and copying the rest field by field.
 */
package app.data.database.mapper

import core.mapper.SuspendMapper
import learn.english.lango.core.model.BookDetailsModel
import learn.english.lango.data.database.model.entity.content.ContentRecord

class ContentToEntityMapper : SuspendMapper<BookDetailsModel, ContentRecord> {
    override suspend fun map(input: BookDetailsModel): ContentRecord {
        with(input) {
            // tags is always stored as an empty list and isTranslated is always true; courses,
            // from and to are not part of the record, since ContentFromEntityMapper reads them
            // from the relation instead.
            return ContentRecord(
                id = id,
                names = names,
                descriptions = descriptions,
                pages = pages,
                year = year,
                authors = authors,
                cover = cover,
                isbn = isbn,
                isFavorite = isFavorite,
                languageTypeId = languageType.typeId,
                isAudio = isAudio,
                levelId = level.intKey,
                categories = categories,
                tags = emptyList(),
                contentTypeId = contentType.apiKey,
                publishTime = publishTime,
                isPublished = isPublished,
                rating = rating,
                statusId = status.id,
                isTranslated = true,
                isPremium = isPremium,
                sortOrder = order
            )
        }
    }
}
