/*
 * Builds a ChapterItem directly from a ParagraphEntity when no tag is joined, copying id, names,
 * rating and lock state.
 */
package app.data.database.mapper

import core.mapper.SuspendMapper
import learn.english.lango.core.model.ChapterItem
import learn.english.lango.data.database.model.entity.content.ParagraphEntity

class ParagraphEntityMapper : SuspendMapper<ParagraphEntity, ChapterItem> {
    override suspend fun map(input: ParagraphEntity): ChapterItem {
        // isCompleted is always false here; ContentWithTagMapper is the path that derives it from
        // a tag.
        return ChapterItem(
            id = input.id,
            names = input.names,
            rating = input.rating,
            isCompleted = false,
            isLocked = input.isLocked
        )
    }
}
