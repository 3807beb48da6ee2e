/*
 * Builds a ChapterItem from a paragraph joined with an optional tag, copying the paragraph's
 * fields and deriving completion from the tag.
 */
package app.data.database.mapper

import core.mapper.SuspendMapper
import learn.english.lango.core.model.ChapterItem
import learn.english.lango.data.database.model.relation.ParagraphWithTag

class ContentWithTagMapper : SuspendMapper<ParagraphWithTag, ChapterItem> {
    override suspend fun map(input: ParagraphWithTag): ChapterItem {
        with(input) {
            // isCompleted is true only when a tag exists and both its text and translation are
            // non-blank; a null tag, or text "abc" with a blank translation, gives false.
            return ChapterItem(
                id = paragraph.id,
                names = paragraph.names,
                rating = paragraph.rating,
                isCompleted = tag?.text.isNullOrBlank().not() && tag?.translation.isNullOrBlank().not(),
                isLocked = paragraph.isLocked
            )
        }
    }
}
