/*
 * Saves the given chapter as the last read chapter through ContentRepository. The call is moved
 * onto the IO dispatcher.
 */
package app.domain.interactors

import app.data.repositories.ContentRepository
import app.domain.model.BookChapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateBookLastReadChapterInteractor(
    private val contentRepository: ContentRepository
) {

    suspend operator fun invoke(chapter: BookChapter) = withContext(Dispatchers.IO) {
        contentRepository.updateLastReadChapter(chapter = chapter)
    }

}
