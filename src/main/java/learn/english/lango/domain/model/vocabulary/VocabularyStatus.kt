package learn.english.lango.domain.model.vocabulary

/** Where a word or phrase of the user's vocabulary stands; the backend keeps it as [apiKey]. */
enum class VocabularyStatus(val actionAnalyticsTitle: String, val apiKey: String) {
    LEARNING("learning", "learning"),
    LEARNED("learned", "learned")
}

/** What a vocabulary item is, as the backend names it. */
enum class VocabularyItemType(val apiKey: String) { Word("word"), Phrase("phrase") }
