/*
 * Gives each library category the string resource of its section title; values() returns the
 * constants in the order written here.
 */
package learn.english.lango.domain.model

import androidx.annotation.StringRes
import learn.english.lango.R

/** A list of the library: the user's bookmarks, the featured ones, or all books or articles. */
enum class LibraryCategoryType(@StringRes val titleRes: Int) {
    MY_LIST(R.string.library_category_your_list),
    FEATURED(R.string.library_category_featured),
    BOOKS(R.string.library_category_books),
    ARTICLES(R.string.library_category_articles)
}
