/*
 * Loads the library on creation and on retry, publishing loading, content or error through state.
 * A bookmark toggle takes the new flag from the interactor and patches only the matching items. It
 * leaves state untouched when no content is shown.
 */
package learn.english.lango.presentation.home.library

import androidx.lifecycle.MutableLiveData
import app.data.repositories.ContentRepository
import app.domain.interactors.ToggleBookmarkForContentInteractor
import core.common.analytics.Analytics
import core.common.presentation.base.BaseViewModel
import core.ui.state.ViewState
import learn.english.lango.domain.model.Content
import learn.english.lango.domain.model.LibraryItem

/** The library tab: its books and articles, loaded from the backend, with their bookmarks. */
class LibraryViewModel(
    private val contentRepository: ContentRepository,
    private val toggleBookmark: ToggleBookmarkForContentInteractor,
    val analytics: Analytics
) : BaseViewModel() {
    val state = MutableLiveData<ViewState<List<LibraryItem>>>(ViewState.Loading)
    val bookmarks = Bookmarks()

    init {
        retry()
    }

    fun retry() = launch {
        state.value = ViewState.Loading
        state.value = try {
            ViewState.ContentState(contentRepository.getLibrary())
        } catch (e: Exception) {
            // Any exception becomes an Error state, and retry sets Loading again first.
            ViewState.Error(e)
        }
    }

    inner class Bookmarks {
        /** Toggles the content's bookmark on the backend, and in the list. */
        fun bookmark(content: Content) = launch {
            val bookmarked = toggleBookmark(content.id)
            val items = (state.value as? ViewState.ContentState)?.data ?: return@launch
            // The flag comes from toggleBookmark's result, not from flipping the old value, so the
            // list follows what the interactor reported.
            state.value = ViewState.ContentState(items.map { if (it.content.id == content.id) it.copy(isBookmarked = bookmarked) else it })
        }
    }
}
