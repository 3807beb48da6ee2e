/*
 * Counterpart of LanguageDomainMapper that rebuilds a BookChapter from a ChapterEntity, passing
 * id, title and position positionally in that order.
 */
package app.data.database.mapper

import core.mapper.SuspendMapper
import learn.english.lango.core.model.BookChapter
import learn.english.lango.data.database.model.entity.content.ChapterEntity

class LanguageEntityMapper : SuspendMapper<ChapterEntity, BookChapter> {
    override suspend fun map(input: ChapterEntity): BookChapter {
        with(input) {
            return BookChapter(id, title, position)
        }
    }
}
