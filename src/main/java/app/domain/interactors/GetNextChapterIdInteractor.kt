/*
 * Finds the chapter id that follows a given chapter and lesson pair by passing both ids to the
 * content repository on the Default dispatcher.
 */
package app.domain.interactors

import app.data.repositories.ContentRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetNextChapterIdInteractor(
    private val contentRepository: ContentRepository,
) {

    class ChapterIds(
        val chapterId: Int,
        val lessonId: Int,
    )

    suspend operator fun invoke(ids: ChapterIds) = withContext(Dispatchers.Default) {
        contentRepository.getNextChapterId(ids.chapterId, ids.lessonId)
    }

}
