/*
 * Holds the loaded lesson's words, phrases, parsed background colour and image for the running
 * lesson screen.
 */
package learn.english.lango.domain.model.courses

import learn.english.lango.domain.model.Phrase
import learn.english.lango.domain.model.Word

/** The lesson as its run knows it: loaded with its words, phrases and look. */
sealed class LessonState {
    data class Loaded(val words: List<Word>, val phrases: List<Phrase>, val backgroundColor: Int, val imageUrl: String?) : LessonState()
}
