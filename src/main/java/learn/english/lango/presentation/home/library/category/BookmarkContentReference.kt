/*
 * Logs a delete_content event and then removes the given content from the category view model's
 * bookmarks.
 */
package learn.english.lango.presentation.home.library.category

import learn.english.lango.domain.model.Content

class BookmarkContentReference(private val viewModel: LibraryCategoryViewModel) : (Content) -> Unit {

    override fun invoke(content: Content) {
        viewModel.logEvent("delete_content")
        viewModel.bookmarks.removeBookmark(content)
    }
}
