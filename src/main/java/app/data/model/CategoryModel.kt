/*
 * A library row whose type gives both its id and its title resource. needsScrollToStart is
 * transient, so Gson leaves it out when the rows are written to disk.
 */
package app.data.model

import android.content.Context
import learn.english.lango.domain.model.BookDetailsModel
import learn.english.lango.domain.model.LibraryCategoryType

/** A row of the library (v2): the books and articles of one kind. */
data class CategoryModel(val type: LibraryCategoryType, private val items: List<BookDetailsModel>) {
    /** Whether the row shows from its start when it is next bound. */
    @Transient var needsScrollToStart = false

    fun id() = type.name
    fun items() = items
    fun title(context: Context) = context.getString(type.titleRes)
}
