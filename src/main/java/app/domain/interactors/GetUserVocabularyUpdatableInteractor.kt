/*
 * Streams the user's vocabulary as a sorted list. The vocabulary stream is restarted each time the
 * device stream emits. Each emitted list is ordered by title, and ties are broken by most recent
 * update. Collection of the upstream flows runs on the IO dispatcher.
 */
package app.domain.interactors

import app.data.repositories.DeviceRepository
import app.data.repositories.VocabularyRepository
import base.core.domain.usecase.FlowProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import learn.english.lango.domain.model.vocabulary.VocabularyItem

class GetUserVocabularyUpdatableInteractor(
    private val vocabularyRepository: VocabularyRepository,
    private val deviceRepository: DeviceRepository
) : FlowProvider<Flow<List<VocabularyItem>>> {

    override fun invoke(): Flow<List<VocabularyItem>> {
        // flatMapLatest cancels the previous vocabulary subscription on every device emission. The
        // device value itself is ignored, so each emission only restarts observeVocabulary().
        return deviceRepository.observeDevice().flatMapLatest {
            vocabularyRepository.observeVocabulary()
        }.map { listVocabularyItem ->
            listVocabularyItem.sortedWith(
                compareBy<VocabularyItem> {
                    it.title
                }.thenByDescending {
                    // Descending order puts the newest item first within equal titles. For
                    // example, two "cat" items with updatedAt 5 and 9 come out as 9, then 5.
                    it.updatedAt
                }
            )
        }.flowOn(Dispatchers.IO)
    }
}
