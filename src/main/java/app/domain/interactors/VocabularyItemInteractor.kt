/*
 * Wraps a single status change in Params and hands it to VocabularyRepository.setStatus, which
 * makes the backend call.
 */
package app.domain.interactors

import app.data.repositories.VocabularyRepository
import learn.english.lango.domain.model.vocabulary.VocabularyItemType
import learn.english.lango.domain.model.vocabulary.VocabularyStatus

/** Sets a word's or phrase's status in the user's vocabulary on the backend, adding it if it isn't there. */
class VocabularyItemInteractor(private val vocabularyRepository: VocabularyRepository) {
    class Params(val itemId: Int, val status: VocabularyStatus, val vocabularyItemType: VocabularyItemType)

    /**
     * Returns whatever setStatus returns; no local state is touched.
     */
    suspend operator fun invoke(params: Params) = vocabularyRepository.setStatus(params.itemId, params.status, params.vocabularyItemType)
}
