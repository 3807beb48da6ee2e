/*
 * Domain values for vocabulary: a text tagged with its language, a word assigned to a weekday with
 * its media and examples, and a dated word of the day.
 */
package learn.english.lango.domain.entity

import learn.english.lango.domain.model.Word

/** A text in one language. */
data class Translation(val language: String, val text: String)

/** A word of the user's week, with the day it belongs to. */
data class WeekdayWord(
    val id: Int,
    val dayOfWeek: String,
    val tags: List<String>,
    val text: String,
    val transcription: String?,
    val audioUrl: String?,
    val imageUrl: String?,
    val videoUrl: String?,
    val translation: String,
    val examples: List<String>,
    val isFavourite: Boolean
)

data class WordOfTheDay(val date: String, val word: Word, val category: String?)
