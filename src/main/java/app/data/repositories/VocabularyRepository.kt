package app.data.repositories

import learn.english.lango.data.network.LangoApi
import learn.english.lango.data.network.model.ApiVocabularyItem
import learn.english.lango.data.network.model.ApiVocabularyStatus
import learn.english.lango.domain.model.vocabulary.VocabularyItemType
import learn.english.lango.domain.model.vocabulary.VocabularyStatus
import learn.english.lango.domain.model.Phrase
import learn.english.lango.domain.model.Word

/** The user's vocabulary, as the backend keeps it. */
class VocabularyRepository(private val api: LangoApi) {
    /** The words and phrases start being learnt. */
    suspend fun addToVocabulary(words: List<Word>, phrases: List<Phrase>) =
        api.addToVocabulary(words.map { ApiVocabularyItem(it.id, it.text, "word") } + phrases.map { ApiVocabularyItem(it.id, it.phrase, "phrase") })

    suspend fun setStatus(itemId: Int, status: VocabularyStatus, type: VocabularyItemType) =
        api.setVocabularyStatus(ApiVocabularyStatus(itemId, status.apiKey, type.apiKey))
}
