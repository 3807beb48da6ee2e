/*
 * Backend shapes for vocabulary and training. They cover items the user adds, status changes for
 * those items, and the full listed entries with translations, media and a box number. They also
 * cover finished training sessions with one answer per word, the days trained this week, and the
 * tag ids chosen for each tag type. Item types and statuses are kept as raw strings.
 */
package learn.english.lango.data.network.model

/** A word or phrase (type "word" or "phrase") added to the user's vocabulary. */
data class ApiVocabularyItem(val id: Int, val text: String, val type: String)

/** A new status ("learning", "learned") of a word or phrase of the user's vocabulary. */
data class ApiVocabularyStatus(val itemId: Int, val status: String, val type: String)

/** A word or phrase of the user's vocabulary as the backend lists it. */
data class ApiVocabularyEntry(
    val id: Int, val text: String, val type: String, val status: String, val boxNum: Int, val translations: List<String>,
    val transcript: String?, val partOfSpeech: String?, val image: String?, val video: String?, val examples: Map<String, String>?
)

/** A training session: its type ("learn", "revise"), start, and each word's first answer. */
data class ApiTrainingSession(val type: String, val startedAt: Long, val answers: List<ApiTrainingAnswer>)

data class ApiTrainingAnswer(val id: Int, val correct: Boolean)

/** The days of this week (ISO dates) the user trained. */
data class ApiTrainingDays(val days: List<String>)

/** The user's tags of one type ("genre", "theme"). */
data class ApiInterests(val tagType: String, val tagIds: List<Int>)
