/*
 * Passes the chapter id to ContentRepository, which reads the chapter from the device or downloads
 * it the first time.
 */
package app.core.shared.domain.interactors

import app.data.repositories.ContentRepository

/** A chapter's text, downloaded to the device on first use. */
class GetChapterDetailsInteractor(private val contentRepository: ContentRepository) {
    class Params(val chapterId: Int)

    suspend operator fun invoke(params: Params) = contentRepository.getChapterDetails(params.chapterId)
}
