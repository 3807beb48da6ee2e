/*
 * Loads the library's category rows on creation and on reload, publishing loading, content or
 * error through actions. A bookmark toggle takes the new flag from the interactor and writes it
 * onto each item with that id, so content shown in several rows stays in step.
 */
package learn.english.lango.presentation.home.library.v2

import androidx.lifecycle.MutableLiveData
import app.data.model.CategoryModel
import app.data.repositories.ContentRepository
import app.domain.interactors.ToggleBookmarkForContentInteractor
import core.common.analytics.Analytics
import core.common.presentation.base.BaseViewModel
import core.ui.state.ViewState
import learn.english.lango.domain.model.BookDetailsModel

/** The library tab of graph_home_v2: rows of books and articles from the backend, with their bookmarks. */
class LibraryViewModel(
    private val contentRepository: ContentRepository,
    private val toggleBookmark: ToggleBookmarkForContentInteractor,
    analytics: Analytics
) : BaseViewModel() {
    val actions = MutableLiveData<ViewState<List<CategoryModel>>>(ViewState.Loading)

    /** The screen's analytics. */
    val rateUsShown = analytics

    /** Where bookmark taps go. */
    val libraryType = Bookmarks()

    init {
        reload()
    }

    fun reload() = launch {
        actions.value = ViewState.Loading
        // Loading is set first, so the previous content or error is replaced while the fetch runs.
        actions.value = try {
            ViewState.ContentState(contentRepository.getCategories())
        } catch (e: Exception) {
            ViewState.Error(e)
        }
    }

    inner class Bookmarks {
        /** Toggles the content's bookmark on the backend, and in every row that holds it. */
        fun send(content: BookDetailsModel) = launch {
            val bookmarked = toggleBookmark(content.id)
            // A toggle that finishes while rows are loading or failed leaves actions untouched.
            val rows = (actions.value as? ViewState.ContentState)?.data ?: return@launch
            actions.value = ViewState.ContentState(rows.map { row ->
                row.copy(items = row.items().map { if (it.id == content.id) it.copy(isBookmarked = bookmarked) else it })
            })
        }
    }
}
