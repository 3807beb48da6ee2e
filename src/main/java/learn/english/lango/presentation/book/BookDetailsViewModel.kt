/*
 * Loads one book through the repository and spreads the result over LiveData fields the screen
 * observes: the details, the chapter list, the download button and the continue flag. load must
 * run first, because chapters and lastChapterId start empty and null, and downloadAll,
 * SelectedChapter.update and the v2 subclass all read them. Each action runs in a coroutine from
 * BaseViewModel's launch and writes its result back into these fields. Opening a chapter goes out
 * through the readerParams event.
 */
package learn.english.lango.presentation.book

import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.lifecycle.MutableLiveData
import androidx.work.WorkManager
import app.data.repositories.ContentRepository
import app.domain.interactors.ToggleBookmarkForContentInteractor
import app.domain.interactors.UpdateBookLastReadChapterInteractor
import app.domain.model.BookChapter
import core.common.analytics.Analytics
import core.common.presentation.base.BaseViewModel
import learn.english.lango.domain.entity.ContentType
import learn.english.lango.domain.model.BookDetailsModel
import learn.english.lango.domain.model.ChapterPosition
import learn.english.lango.domain.model.ReaderContentParams
import learn.english.lango.utils.exceptions.ContentLoadingException
import learn.english.lango.utils.extensions.getLocalizedName
import learn.english.lango.workers.DownloadChaptersWorker
import lib.core.presentation.livedata.SingleLiveEvent

/** A book from the backend: its details and chapters, its bookmark, its download, and the chapter to read. */
open class BookDetailsViewModel(
    private val bookId: Int,
    private val contentRepository: ContentRepository,
    private val toggleBookmark: ToggleBookmarkForContentInteractor,
    private val updateLastReadChapter: UpdateBookLastReadChapterInteractor,
    private val workManager: WorkManager,
    private val analytics: Analytics,
    private val prefs: SharedPreferences
) : BaseViewModel() {
    /**
     * Null until load has run; toggleBookmark copies it with the new flag, and does nothing while
     * it is still null.
     */
    val bookDetails = MutableLiveData<BookDetailsModel?>()
    val chapterList = MutableLiveData<List<BookChapter>>()
    val downloadVisibility = MutableLiveData<Boolean>()
    val continueReading = MutableLiveData<Boolean>()
    val readerParams = SingleLiveEvent<ReaderContentParams>()
    val selectedChapter = SelectedChapter()

    var chapters: List<BookChapter> = emptyList()
        private set
    var lastChapterId: Int? = null
        private set

    /** Loads the book; a failure reaches the screen as a ContentLoadingException. */
    fun load() = launch {
        // Any failure of the fetch is replaced by ContentLoadingException; nothing below runs
        // then, so every field keeps its earlier value.
        val details = try {
            contentRepository.getBook(bookId)
        } catch (e: Exception) {
            throw ContentLoadingException()
        }
        chapters = details.chapters
        lastChapterId = details.lastChapterId
        bookDetails.value = details.book
        continueReading.value = details.lastChapterId != null
        // The button shows while at least one free chapter is not on the device, and premium
        // chapters never count. Example: A free and downloaded, B premium, C free and missing
        // gives true because of C.
        downloadVisibility.value = chapters.any { !it.isPremium && !contentRepository.isChapterDownloaded(it.id) }
        chapterList.value = chapters
    }

    /**
     * Reloading repeats load as it is: it fetches again and overwrites every field.
     */
    fun reload() = load()

    fun toggleBookmark() = launch {
        val bookmarked = toggleBookmark(bookId)
        bookDetails.value = bookDetails.value?.copy(isBookmarked = bookmarked)
    }

    /** Downloads every chapter the user may read; the download button stays while some is missing. */
    fun downloadAll() = launch {
        // Hidden at once, so the button cannot start a second download while this one is pending.
        downloadVisibility.value = false
        // The title localized for "en" is handed to the worker, or empty when no details are
        // loaded yet.
        val title = bookDetails.value?.title?.getLocalizedName("en").orEmpty()
        // Only the ids of free chapters are handed on, and the Boolean result decides whether the
        // button comes back.
        val done = DownloadChaptersWorker.scheduleAndWaitForCompletion(workManager, chapters.filterNot { it.isPremium }.map { it.id }, title)
        // A download that did not complete brings the button back, so the user can start it again.
        downloadVisibility.value = !done
    }

    /**
     * Every chapter click logs one event tagged with this book, the chapter and the caller's
     * action string.
     */
    fun trackEvent(chapterId: Int, action: String) =
        analytics.logEvent("t_book_details_click", mapOf("book_id" to bookId, "chapter_id" to chapterId, "action" to action))

    /** Counts the chapters the user has begun: one more, or one back. */
    fun updateChapterAccess(increase: Boolean) = prefs.edit {
        putInt(STARTED_CHAPTERS, prefs.getInt(STARTED_CHAPTERS, 0) + if (increase) -1 else 1)
    }

    /**
     * Inner, so update can write lastChapterId and the outer view model's LiveData directly.
     */
    inner class SelectedChapter {
        /** Saves the chapter as the book's last read one and opens it in the reader. */
        fun update(chapter: BookChapter) = launch {
            // The last read chapter is stored before the reader opens; if this call throws, the
            // reader is not opened.
            updateLastReadChapter(chapter)
            lastChapterId = chapter.id
            continueReading.value = true
            // ChapterPosition takes the chapter's index and the chapter count: the third of ten
            // chapters gives (2, 10), and a chapter not in the list gives index -1.
            readerParams.value = ReaderContentParams.ChapterParams(
                chapter.id, chapter.number, ChapterPosition(chapters.indexOf(chapter), chapters.size), chapter.title, ContentType.BOOK
            )
        }
    }

    private companion object {
        /**
         * The SharedPreferences key of the started-chapter count, which reads as 0 while it is
         * absent.
         */
        const val STARTED_CHAPTERS = "started_chapters"
    }
}
