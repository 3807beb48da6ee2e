package learn.english.lango.data.cache

import kotlinx.coroutines.flow.Flow
import learn.english.lango.data.local.cache.BaseCache
import learn.english.lango.data.local.model.detail.WordDetail
import learn.english.lango.data.local.model.entity.user.VocabularyEntry

/**
 * Caching abstraction for vocabulary items.
 */
abstract class VocabularyCache : BaseCache<VocabularyEntry>() {

    /**
     * Observes all vocabulary entries as a reactive [Flow] of [WordDetail] lists.
     */
    abstract fun observeAllWords(): Flow<List<WordDetail>>

    /**
     * Retrieves all vocabulary entries.
     */
    abstract fun getAllWords(): List<VocabularyEntry>

    /**
     * Adds a list of [wordIds] to the cache.
     *
     * @param wordIds The list of vocabulary item IDs to cache.
     */
    abstract suspend fun saveWordIds(wordIds: List<Int>)

    /**
     * Observes a single word by its [wordId] as a reactive [Flow].
     *
     * @param wordId The ID of the word to observe.
     */
    abstract fun observeWordById(wordId: Int): Flow<WordDetail?>

    /**
     * Retrieves the [WordDetail] for a vocabulary item by its [wordId].
     *
     * @param wordId The ID of the word to retrieve.
     */
    abstract fun getWordById(wordId: Int): WordDetail?
}
