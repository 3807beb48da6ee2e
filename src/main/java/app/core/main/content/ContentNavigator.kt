/*
 * Chooses the navigation action and the arguments that open a library item. The content type is
 * checked first, then the library version.
 */
package app.core.main.content

import android.content.Context
import androidx.core.os.bundleOf
import app.core.main.GlobalDirections
import app.core.main.presentation.home.LibraryType
import learn.english.lango.R
import learn.english.lango.domain.entity.ContentType
import learn.english.lango.domain.model.Content
import learn.english.lango.domain.model.ContentLanguageType
import learn.english.lango.domain.model.ReaderContentParams

/** Where a library item opens: a book's details (of the library's version), an article in the reader. */
object ContentNavigator {
    fun directionsFor(content: Content, context: Context, libraryType: LibraryType) = GlobalDirections(
        when {
            // Articles always go to the reader, whichever library version is shown; only books
            // depend on libraryType.
            content.type == ContentType.ARTICLE -> R.id.global_to_reader
            libraryType == LibraryType.V2 -> R.id.global_action_open_book_details_v2
            else -> R.id.global_action_open_book_details
        },
        if (content.type == ContentType.ARTICLE) {
            // An article opens in its source language, with its id and title. A book needs only
            // its id, under bookId.
            bundleOf("readerContentParams" to ReaderContentParams.ArticleParams(content.id, ContentLanguageType.SOURCE, content.title, ContentType.ARTICLE))
        } else bundleOf("bookId" to content.id)
    )
}
