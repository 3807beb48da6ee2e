/*
 * Declares the reader's data: books and their chapters with progress, a chapter's sentences and
 * translated words, and the words shown with their vocabulary status. These are plain values that
 * are built and passed between screens.
 */
package app.domain.model

import learn.english.lango.domain.model.BookDetailsModel
import learn.english.lango.domain.model.vocabulary.VocabularyStatus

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

/** A chapter's or article's text to read (an article has no book): its sentences and the words it translates. */
data class ChapterDetails(val id: Int, val bookId: Int?, val title: String, val sentences: List<Sentence>, val words: List<WordWithForms>)

/**
 * One sentence of a chapter's text, paired with its translation.
 */
data class Sentence(val id: Int, val text: String, val translation: String)

/** A word of the reader's dictionary: its translations. */
data class DictionaryWord(val id: Int, val text: String, val translations: List<String>)

/** A dictionary word with the forms it takes in the text. */
data class WordWithForms(val word: DictionaryWord, val forms: List<String>)

/** A word as the reader shows it, with its status in the user's vocabulary (none before the user sets one). */
data class VocabularyWord(val wordWithForms: WordWithForms, val status: VocabularyStatus? = null) {
    /**
     * Both read through to the inner DictionaryWord. A VocabularyWord therefore has the id and
     * text of its dictionary word, whichever form appears in the text.
     */
    fun id() = wordWithForms.word.id
    fun displayText() = wordWithForms.word.text
}

/** The chapter after a chapter of a book, if there is one. */
data class NextChapter(val chapterId: Int?)
