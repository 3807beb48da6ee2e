package app.content.sync

import core.logging.crash.ErrorLogger
import kotlinx.coroutines.async
import kotlinx.coroutines.supervisorScope
import learn.english.lango.data.network.exception.RetrofitException
import learn.english.lango.domain.model.ContentDetails
import learn.english.lango.utils.exceptions.ContentLoadingException
import learn.english.lango.utils.exceptions.ContentNotExistException

class ContentDetailsFetcher(private val request: BaseContentDetailsRequest) {

    suspend operator fun invoke(): ContentDetails = supervisorScope {
        request.prepare()

        // without the flag only an already stored epub is accepted, otherwise the content is downloaded
        if (!request.isEpubAvailable) {
            val localPath = request.getEpubFilePath()
            if (localPath.isNullOrBlank()) {
                throw ContentNotExistException()
            }
        } else {
            try {
                val urls = request.fetchEpubDownloadInfo()
                val epubUrl = urls.epubUrl
                val translationUrl = urls.translationUrl
                val paragraphUrl = urls.paragraphUrl

                // A blank epub URL is rejected before any download starts, so the optional
                // downloads never begin.
                if (epubUrl.isBlank()) {
                    throw IllegalArgumentException("Url of epub must not be empty")
                }

                // The three downloads run concurrently inside this scope; the awaits below only
                // wait for completion and surface errors, since results are not used. A failed
                // download doesn't cancel the scope, so its error reaches the catch below.
                val epubDeferred = async {
                    request.downloadEpub(
                        epubUrl,
                        request::getEpubFilePath,
                        request::isLocalEpubFileExists,
                        request::saveLocalEpubFile
                    )
                }
                val translationDeferred = async {
                    // A null URL skips this download and the deferred yields null.
                    translationUrl?.let { request.downloadTranslation(it) }
                }
                val paragraphsDeferred = async {
                    paragraphUrl?.let { request.downloadParagraphs(it) }
                }
                epubDeferred.await()
                translationDeferred.await()
                paragraphsDeferred.await()
            } catch (e: RetrofitException) {
                ErrorLogger.logError(e, "")
                // fall back to local content only when both the epub and the content are stored
                val localEpubPath = request.getEpubFilePath()
                if (localEpubPath.isNullOrBlank()) {
                    throw ContentLoadingException()
                } else {
                    val localContentPath = request.getLocalContentPath()
                    if (localContentPath.isNullOrBlank()) {
                        throw ContentLoadingException()
                    }
                }
            }
        }
        val id = request.contentId
        // A missing epub path becomes an empty string rather than null.
        val epubFilePath = request.getEpubFilePath() ?: ""
        val tags = request.getTags()
        val chapter = request.getChapters()
        val summary = request.getSummary()

        ContentDetails(id, epubFilePath, tags, chapter, summary)
    }

}
