/*
 * Passes the library download straight on to the content repository's category download.
 */
package library

import app.data.repositories.ContentRepository

/** The library kept on the device, downloaded anew each week by DownloadLibraryWorker. */
class LibraryRepository(private val contentRepository: ContentRepository) {
    suspend fun downloadLibrary() = contentRepository.downloadCategories()
}
