/*
 * Turns one chapter's paragraph texts into ParagraphRecord rows, one per paragraph in list order,
 * each carrying the given chapterId.
 */
package app.data.database.mapper

import learn.english.lango.core.model.ParagraphText
import learn.english.lango.data.database.model.entity.content.ParagraphRecord

class ChapterTranslationParagraphToEntityMapper {
    suspend fun map(
        chapterId: Int,
        paragraphs: List<ParagraphText>
    ): List<ParagraphRecord> {
        return paragraphs.map {
            // Every record gets null as its first argument and 1 as its last, whatever the input.
            ParagraphRecord(
                null,
                chapterId,
                it.id,
                it.text,
                1
            )
        }
    }
}
