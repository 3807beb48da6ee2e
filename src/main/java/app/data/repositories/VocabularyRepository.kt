/*
 * Converts between the domain's vocabulary types and the backend's API models, for adding items,
 * setting their status, reading the vocabulary and recording trainings. Each method makes one
 * LangoApi call and converts its input or output. Nothing is cached, so every read reaches the
 * backend.
 */
package app.data.repositories

import learn.english.lango.data.network.LangoApi
import learn.english.lango.data.network.model.ApiVocabularyItem
import learn.english.lango.data.network.model.ApiVocabularyStatus
import learn.english.lango.data.network.model.ApiTrainingAnswer
import learn.english.lango.data.network.model.ApiTrainingSession
import learn.english.lango.domain.model.TrainingType
import learn.english.lango.domain.model.vocabulary.PhraseItem
import learn.english.lango.domain.model.vocabulary.VocabularyItem
import learn.english.lango.domain.model.vocabulary.VocabularyItemType
import learn.english.lango.domain.model.vocabulary.WordItem
import learn.english.lango.domain.model.vocabulary.VocabularyStatus
import learn.english.lango.domain.model.Phrase
import learn.english.lango.domain.model.Word

/** The user's vocabulary, as the backend keeps it. */
class VocabularyRepository(private val api: LangoApi) {
    /** The words and phrases start being learnt. */
    suspend fun addToVocabulary(words: List<Word>, phrases: List<Phrase>) =
        api.addToVocabulary(words.map { ApiVocabularyItem(it.id, it.text, "word") } + phrases.map { ApiVocabularyItem(it.id, it.phrase, "phrase") })

    /**
     * Status and type are sent as their apiKey values.
     */
    suspend fun setStatus(itemId: Int, status: VocabularyStatus, type: VocabularyItemType) =
        api.setVocabularyStatus(ApiVocabularyStatus(itemId, status.apiKey, type.apiKey))

    /** The user's words and phrases, those taken out left out. */
    suspend fun getVocabulary(): List<VocabularyItem> = api.getVocabulary().mapNotNull { entry ->
        val status = VocabularyStatus.values().first { it.apiKey == entry.status }
        when {
            // DELETED is checked before the type, so a deleted word or phrase never reaches either
            // branch.
            status == VocabularyStatus.DELETED -> null
            // Only the Word apiKey yields a WordItem. Any other type string, not just the phrase
            // one, becomes a PhraseItem, which keeps translations and image but not transcript,
            // part of speech or video.
            entry.type == VocabularyItemType.Word.apiKey -> WordItem(
                entry.id, entry.text, status, entry.boxNum, entry.examples, WordItem.Details(entry.translations, entry.transcript, entry.partOfSpeech, entry.image, entry.video)
            )
            else -> PhraseItem(entry.id, entry.text, status, entry.boxNum, entry.examples, PhraseItem.Details(entry.translations, entry.image))
        }
    }

    suspend fun getWordsOfTheDay() = api.getWordsOfTheDay()

    /** Records a training session (each word: right at its first answer or not); the days of this week trained (ISO dates). */
    suspend fun completeTraining(type: TrainingType, startedAt: Long, answers: Map<Int, Boolean>): List<String> =
        api.completeTraining(ApiTrainingSession(type.analyticsTitle, startedAt, answers.map { (id, right) -> ApiTrainingAnswer(id, right) })).days
}
