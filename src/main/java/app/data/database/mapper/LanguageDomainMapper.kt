/*
 * Copies a BookChapter into a ChapterEntity positionally as id, title and position, so the
 * argument order must match the ChapterEntity constructor.
 */
package app.data.database.mapper

import core.mapper.SuspendMapper
import learn.english.lango.core.model.BookChapter
import learn.english.lango.data.database.model.entity.content.ChapterEntity

class LanguageDomainMapper : SuspendMapper<BookChapter, ChapterEntity> {
    override suspend fun map(input: BookChapter): ChapterEntity {
        with(input) {
            return ChapterEntity(id, title, position)
        }
    }
}
