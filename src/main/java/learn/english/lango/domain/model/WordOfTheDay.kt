/*
 * Pairs a daily word card with its day and the user's vocabulary status; the day stays a string
 * until date parses it.
 */
package learn.english.lango.domain.model

import java.time.LocalDate
import learn.english.lango.domain.model.vocabulary.VocabularyStatus

/** A word of the day ([day], ISO), with its status in the user's vocabulary if it has one. */
data class WordOfTheDay(val id: Int, val day: String, val word: DailyWord, val status: VocabularyStatus?) {
    /**
     * Parsed on every read; a string that is not in yyyy-MM-dd form throws DateTimeParseException.
     */
    val date: LocalDate get() = LocalDate.parse(day)
}

/** A word of the day's card: the word, its translations, transcription and description (by language code). */
data class DailyWord(val id: Int, val word: String, val translation: List<String>, val transcription: String?, val description: Map<String, String>?)
