/*
 * Defines the library screen's tap events as a sealed class, so a when expression over them can
 * cover all three: a row, a content item with its category, and a bookmark toggle.
 */
package app.library.events

import app.data.model.CategoryModel
import learn.english.lango.domain.model.BookDetailsModel

/** What a tap in the library (v2) asks for. */
sealed class LibraryEvent {
    /** All of a row ("see all"). */
    data class CategoryEvent(val content: CategoryModel) : LibraryEvent()

    /** A book or article of a row, to open. */
    data class ContentEvent(val content: BookDetailsModel, val categoryId: String) : LibraryEvent() {
        val title get() = categoryId
    }

    /** A book's or article's bookmark, to toggle. */
    data class ShowContentEvent(val content: BookDetailsModel) : LibraryEvent()
}
