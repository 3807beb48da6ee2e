/*
 * A lesson as the backend sends it and Gson parses it. Levels, statuses, languages and weekdays
 * stay raw strings, and durations and goal grades stay raw Ints.
 */
package learn.english.lango.data.network.model

data class ApiLesson(
    val id: Int,
    val title: String,
    val description: String?,
    val isFree: Boolean?,
    val isLocked: Boolean,
    val isActive: Boolean,
    val nativeLanguage: String,
    val status: String,
    val languageLevel: String,
    val lessonDuration: Int,
    val weekdays: List<String>,
    val lessonTime: Int,
    val grammar: Int,
    val vocabulary: Int,
    val listening: Int,
    val speaking: Int,
    val targetLanguage: String,
    val topicCount: Int,
    val maxScore: Int,
    val tagIds: List<Int>?
)
