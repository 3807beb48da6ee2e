/*
 * Each subclass carries only the data its popup or control needs, and the objects mark events that
 * carry no data.
 */
package reader.ui.model

import android.graphics.RectF
import app.domain.model.Sentence
import app.domain.model.VocabularyWord

/** What the reader's screen shows next, from the user's taps on the text and its menu. */
sealed class ReaderAction {
    /**
     * playing is the new state after the toggle.
     */
    data class AudiobookToggled(val playing: Boolean) : ReaderAction()
    object SentenceDismissed : ReaderAction()
    object WordDismissed : ReaderAction()

    /** A sentence with its translation, and where it stands on the screen. */
    data class SentenceSelected(val data: Pair<Sentence, String>, val rect: RectF) : ReaderAction()
    /**
     * The tapped word, together with its area on the screen.
     */
    data class WordSelected(val word: VocabularyWord, val rect: RectF) : ReaderAction()
    object ReaderClosed : ReaderAction()
}
