/*
 * Adapts the shared content card adapter to this screen. Its item and bookmark taps are unwrapped
 * to Content and passed to two replaceable callbacks, which do nothing until set.
 */
package learn.english.lango.presentation.home.library.category.adapter

import app.library.adapters.ContentItemAdapter
import learn.english.lango.domain.model.BookDetailsModel
import learn.english.lango.domain.model.Content

/** The category screen's list: the library's content cards, whose taps hand on their content. */
class LibraryCategoryAdapter : ContentItemAdapter() {
    var onContentClick: (Content) -> Unit = {}
    var bookmarkContent: (Content) -> Unit = {}

    init {
        onItemClick = { onContentClick(it.content) }
        onBookmarkClick = { bookmarkContent(it.content) }
    }

    fun submit(items: List<BookDetailsModel>) = submitList(items)
}
