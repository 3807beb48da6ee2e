/*
 * Toggles the bookmark state of the content item with the given id through the repository, running
 * on the Default dispatcher.
 */
package app.domain.interactors

import app.data.repositories.ContentRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ToggleBookmarkForContentInteractor(
    private val contentRepository: ContentRepository
) {

    suspend operator fun invoke(id: Int) = withContext(Dispatchers.Default) {
        contentRepository.toggleBookmark(id)
    }
}
