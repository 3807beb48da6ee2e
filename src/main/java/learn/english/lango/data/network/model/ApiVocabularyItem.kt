package learn.english.lango.data.network.model

/** A word or phrase (type "word" or "phrase") added to the user's vocabulary. */
data class ApiVocabularyItem(val id: Int, val text: String, val type: String)
