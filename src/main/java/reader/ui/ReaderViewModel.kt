/*
 * Loads the content named by params into content, indexes its words by id, and turns each of the
 * screen's taps into one ReaderAction on readerActions. openNextChapter replaces params and then
 * reloads. onReaderExited saves whichever chapter is current at that point. selectedWord and
 * playing are the only selection and playback state kept here, and the screen learns of their
 * changes only through readerActions.
 */
package reader.ui

import android.graphics.RectF
import androidx.lifecycle.MutableLiveData
import app.core.shared.domain.interactors.GetChapterDetailsInteractor
import app.data.repositories.ContentRepository
import app.domain.interactors.GetNextChapterIdInteractor
import app.domain.interactors.UpdateBookLastReadChapterInteractor
import app.domain.interactors.VocabularyItemInteractor
import app.domain.model.BookChapter
import app.domain.model.ChapterDetails
import app.domain.model.VocabularyWord
import core.common.analytics.Analytics
import core.common.presentation.base.BaseViewModel
import learn.english.lango.domain.entity.ContentType
import learn.english.lango.domain.model.ChapterPosition
import learn.english.lango.domain.model.ReaderContentParams
import learn.english.lango.domain.model.vocabulary.VocabularyStatus
import lib.core.presentation.livedata.SingleLiveEvent
import reader.ui.model.ReaderAction

/** The reader: a chapter's or article's text from the backend, its word and sentence popups, the audiobook, the next chapter. */
class ReaderViewModel(
    private var params: ReaderContentParams,
    private val getChapterDetails: GetChapterDetailsInteractor,
    private val getNextChapterId: GetNextChapterIdInteractor,
    private val contentRepository: ContentRepository,
    internal val vocabularyItemInteractor: VocabularyItemInteractor,
    private val updateLastReadChapter: UpdateBookLastReadChapterInteractor,
    internal val analytics: Analytics
) : BaseViewModel() {
    val content = MutableLiveData<ChapterDetails>()
    /**
     * Stays null when the content has no bookId, and then openNextChapter does nothing.
     */
    val nextChapterId = MutableLiveData<Int?>()

    /** Each action of the reader, as the screen's ReaderActionHandler takes it. */
    val readerActions = SingleLiveEvent<ReaderAction>()
    /**
     * Filled by load from details.words. onWordClick looks up the ids the screen reports here.
     */
    internal val wordsById = mutableMapOf<Int, VocabularyWord>()
    internal var selectionRect = RectF()
    /**
     * Read here only by the close event that onReaderExited logs.
     */
    internal var learningWordsCount = 0
    private var selectedWord: VocabularyWord? = null
    private var playing = false

    init {
        load()
    }

    private fun load() = launch {
        val details = when (val current = params) {
            is ReaderContentParams.ArticleParams -> contentRepository.getArticle(current.id)
            is ReaderContentParams.ChapterParams -> getChapterDetails(GetChapterDetailsInteractor.Params(current.id))
        }
        // Cleared first so that words from a previous chapter never linger after openNextChapter.
        // If an id repeats, the last word with that id is kept.
        wordsById.clear()
        details.words.forEach { wordsById[it.word.id] = VocabularyWord(it) }
        content.value = details
        // Set after content, and only for content that has a bookId, so an article gets null.
        nextChapterId.value = details.bookId?.let { getNextChapterId(GetNextChapterIdInteractor.ChapterIds(details.id, it)) }
    }

    fun onWordClick(wordId: Int, rect: RectF) {
        // An id that is not among this content's words selects nothing and emits no action.
        val word = wordsById[wordId] ?: return
        selectedWord = word
        selectionRect = rect
        readerActions.value = ReaderAction.WordSelected(word, rect)
    }

    fun onSentenceClick(index: Int, rect: RectF) {
        // Nothing happens before the content loads, or for an index outside its sentences.
        val sentence = content.value?.sentences?.getOrNull(index) ?: return
        readerActions.value = ReaderAction.SentenceSelected(sentence to sentence.translation, rect)
    }

    /** Sets the selected word's status in the user's vocabulary. */
    fun setWordStatus(status: VocabularyStatus) {
        // The word is captured before the coroutine starts, so a dismiss while the coroutine runs
        // cannot change which word gets updated.
        val word = selectedWord ?: return
        launch { selectedWordStatusChanged(word, status) }
    }

    fun dismissWord() {
        selectedWord = null
        readerActions.value = ReaderAction.WordDismissed
    }

    fun dismissSentence() {
        readerActions.value = ReaderAction.SentenceDismissed
    }

    fun toggleAudiobook() {
        playing = !playing
        readerActions.value = ReaderAction.AudiobookToggled(playing)
    }

    fun onAudiobookStarted() = analytics.logEvent("fr_reader_audiobook_start")

    /** Opens the book's next chapter in place of this one. */
    fun openNextChapter() {
        val current = params as? ReaderContentParams.ChapterParams ?: return
        val id = nextChapterId.value ?: return
        // Audio is stopped through toggleAudiobook, so the screen also receives
        // AudiobookToggled(false) before the new chapter loads.
        if (playing) toggleAudiobook()
        val position = current.chapterPosition
        // For example, chapter 3 at position 2 of 10 becomes chapter 4 at position 3 of 10, and
        // the total stays the same.
        params = ReaderContentParams.ChapterParams(
            id, current.number + 1, ChapterPosition(position.position + 1, position.totalChaptersCount), current.title, ContentType.BOOK
        )
        load()
    }

    fun close() {
        if (playing) toggleAudiobook()
        readerActions.value = ReaderAction.ReaderClosed
    }

    /** Saves a chapter as its book's last read one, and goes back. */
    fun onReaderExited() = launch {
        val current = params
        val details = content.value
        // Only a chapter of a book is saved. An article, or a chapter whose content has not
        // loaded, skips the save.
        if (current is ReaderContentParams.ChapterParams && details?.bookId != null) {
            updateLastReadChapter(BookChapter(details.id, details.bookId, current.number, details.title, false, 0f, true))
        }
        analytics.logEvent("fr_reader_close", mapOf("learning_words" to learningWordsCount))
        // Set only after the save returns, because the steps inside launch run in order.
        backEvent.value = Unit
    }
}
