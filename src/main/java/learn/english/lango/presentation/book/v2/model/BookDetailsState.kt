/*
 * Sealed, so a when over the chapter list's requests must cover both reloading and a chosen
 * chapter.
 */
package learn.english.lango.presentation.book.v2.model

import app.domain.model.BookChapter

/** What the chapter list of the book details (v2) asks for. */
sealed class BookDetailsState {
    /** Loading the book again. */
    object LoadingState : BookDetailsState()

    data class ChapterSelectedState(val chapter: BookChapter) : BookDetailsState()
}
