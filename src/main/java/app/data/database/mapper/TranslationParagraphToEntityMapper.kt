/*
 * Turns one chapter's paragraph texts into TranslationRecord rows, one per paragraph in list
 * order, each carrying the given chapterId, the paragraph id and its text.
 */
package app.data.database.mapper

import learn.english.lango.core.model.ParagraphText
import learn.english.lango.data.database.model.entity.content.TranslationRecord

class TranslationParagraphToEntityMapper {
    suspend fun map(
        chapterId: Int,
        paragraphs: List<ParagraphText>
    ): List<TranslationRecord> {
        return paragraphs.map {
            // As in ChapterTranslationParagraphToEntityMapper, the first argument is always null
            // and the last is always 1.
            TranslationRecord(
                null,
                chapterId,
                it.id,
                it.text,
                1
            )
        }
    }
}
