package app.domain.model

import learn.english.lango.domain.model.BookDetailsModel

/** A chapter of a book, with the user's place in it; a premium one is locked until the user pays. */
data class BookChapter(
    val id: Int,
    val bookId: Int,
    val number: Int,
    val title: String,
    val isPremium: Boolean,
    val progress: Float,
    val isStarted: Boolean
) {
    val isLocked get() = isPremium
    val isUnlocked get() = isStarted
}

/** A book with its chapters and the chapter the user read last. */
data class BookDetails(val book: BookDetailsModel, val chapters: List<BookChapter>, val lastChapterId: Int?)

/** A chapter's text. */
data class ChapterDetails(val id: Int, val title: String, val text: String)
