/*
 * Shows one library category. On creation it fetches the list for the given type, turning an empty
 * result into an Empty state and a failure into Error. Removing a bookmark toggles it through the
 * interactor and then fetches the whole list again rather than patching it. Analytics events carry
 * the type's name, with the id as their source.
 */
package learn.english.lango.presentation.home.library.category

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import app.data.model.CategoryModel
import app.data.repositories.ContentRepository
import app.domain.interactors.ToggleBookmarkForContentInteractor
import core.common.analytics.Analytics
import core.common.presentation.base.BaseViewModel
import core.ui.state.ViewState
import learn.english.lango.domain.model.Content
import learn.english.lango.domain.model.LibraryCategoryType

/** The category screen's arguments, as LibraryDirections bundles them: how it was opened, which list, its title. */
class CategoryFragmentArgs(val id: String, val type: LibraryCategoryType, val title: String) {
    companion object {
        fun fromBundle(bundle: Bundle) = CategoryFragmentArgs(
            bundle.getString("source").orEmpty(), bundle.getSerializable("categoryType") as LibraryCategoryType, bundle.getString("title").orEmpty()
        )
    }
}

/** One list of the library (all of a row, or the user's bookmarks) from the backend; an empty one says so. */
class LibraryCategoryViewModel(
    private val id: String,
    private val type: LibraryCategoryType,
    private val contentRepository: ContentRepository,
    private val toggleBookmark: ToggleBookmarkForContentInteractor,
    private val analytics: Analytics
) : BaseViewModel() {
    val state = MutableLiveData<ViewState<CategoryModel>>(ViewState.Loading)
    val bookmarks = Bookmarks()

    init {
        load()
    }

    private fun load() = launch {
        state.value = try {
            // load sets no Loading state first, so during a reload the old content stays on
            // screen.
            contentRepository.getCategory(type).let { if (it.items().isEmpty()) ViewState.Empty else ViewState.ContentState(it) }
        } catch (e: Exception) {
            ViewState.Error(e)
        }
    }

    /**
     * Event names are prefixed: for example, the name "open" becomes "t_lib_category_open".
     */
    fun logEvent(name: String) = analytics.logEvent("t_lib_category_$name", mapOf("category" to type.name, "source" to id))

    inner class Bookmarks {
        /** Takes the content's bookmark off on the backend and shows the list again. */
        fun removeBookmark(content: Content) = launch {
            toggleBookmark(content.id)
            load()
        }
    }
}
