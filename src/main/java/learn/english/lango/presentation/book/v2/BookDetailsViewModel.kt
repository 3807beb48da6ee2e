/*
 * Wraps the v1 book details view model under the names the v2 screen uses, passing every
 * dependency straight through. Its only logic of its own is the primary action, which picks a
 * chapter from the loaded list and opens it the same way a chapter tap does.
 */
package learn.english.lango.presentation.book.v2

import android.content.SharedPreferences
import androidx.work.WorkManager
import app.data.repositories.ContentRepository
import app.domain.interactors.ToggleBookmarkForContentInteractor
import app.domain.interactors.UpdateBookLastReadChapterInteractor
import app.domain.model.BookChapter
import core.common.analytics.Analytics

/** The book details of graph_home_v2: those of v1 under the names its screen calls, without download. */
class BookDetailsViewModel(
    bookId: Int,
    contentRepository: ContentRepository,
    toggleBookmark: ToggleBookmarkForContentInteractor,
    updateLastReadChapter: UpdateBookLastReadChapterInteractor,
    workManager: WorkManager,
    analytics: Analytics,
    prefs: SharedPreferences
) : learn.english.lango.presentation.book.BookDetailsViewModel(
    bookId, contentRepository, toggleBookmark, updateLastReadChapter, workManager, analytics, prefs
) {
    /**
     * These getters return the parent's LiveData objects themselves, so the old and new names
     * observe the same state.
     */
    val state get() = bookDetails
    val actionName get() = continueReading
    val onReadContent get() = readerParams

    fun loadData() = load()
    fun retryLoading() = reload()
    fun sendChapterClickEvent(chapterId: Int, action: String) = trackEvent(chapterId, action)
    fun runReader(chapter: BookChapter) = selectedChapter.update(chapter)
    fun updateAvailableReadingChaptersCount(increase: Boolean) = updateChapterAccess(increase)

    /** Start or continue reading: the last read chapter, or the first once the book is read to its end. */
    fun handlePrimaryAction() {
        // Nothing happens until load has filled chapters.
        val last = chapters.lastOrNull() ?: return
        // Starts from the first chapter when none was read yet, or when the last chapter is the
        // last read one and past 0.98 progress: at 0.99 the book restarts, at 0.5 it continues. A
        // last read id that is not in the list does nothing.
        val chapter = if (lastChapterId == null || (last.id == lastChapterId && last.progress > 0.98f)) chapters.first()
                      else chapters.firstOrNull { it.id == lastChapterId } ?: return
        runReader(chapter)
        trackEvent(chapter.id, "start_reading")
    }
}
