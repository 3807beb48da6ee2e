/*
 * Stores a ChapterItem as a ParagraphEntity under the chapter given at construction, so one mapper
 * instance serves exactly one chapter.
 */
package app.data.database.mapper

import core.mapper.SuspendMapper
import learn.english.lango.core.model.ChapterItem
import learn.english.lango.data.database.model.entity.content.ParagraphEntity

class ParagraphWithIndexMapper(
    private val chapterId: Int
) : SuspendMapper<ChapterItem, ParagraphEntity> {

    override suspend fun map(input: ChapterItem): ParagraphEntity {
        with(input) {
            // The item's isCompleted is not stored, and isTranslated is always written as true.
            return ParagraphEntity(
                id = id,
                chapterId = chapterId,
                names = names,
                rating = rating,
                isTranslated = true,
                isLocked = isLocked
            )
        }
    }

}
