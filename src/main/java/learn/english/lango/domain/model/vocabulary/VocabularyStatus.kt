/*
 * Lists vocabulary statuses with separate analytics and backend names, plus the backend names of
 * the two item kinds.
 */
package learn.english.lango.domain.model.vocabulary

/** Where a word or phrase of the user's vocabulary stands (DELETED: taken out of it); the backend keeps it as [apiKey]. */
enum class VocabularyStatus(val actionAnalyticsTitle: String, val apiKey: String) {
    LEARNING("learning", "learning"),
    LEARNED("learned", "learned"),
    /**
     * Its two names differ: analytics gets "delete" and the backend gets "deleted".
     */
    DELETED("delete", "deleted")
}

/** What a vocabulary item is, as the backend names it. */
enum class VocabularyItemType(val apiKey: String) { Word("word"), Phrase("phrase") }
