package learn.english.lango.data.cache

import kotlinx.coroutines.flow.Flow
import learn.english.lango.data.local.cache.BaseCache
import learn.english.lango.data.local.model.detail.ProgressDetail
import learn.english.lango.data.local.model.entity.user.ProgressEntry

/**
 * Caching abstraction for progress tracking.
 */
abstract class ProgressCache : BaseCache<ProgressEntry>() {

    /**
     * Retrieves the progress entries count
     * associated with the given [key].
     */
    abstract fun getProgressCount(key: Int): Int

    /**
     * Observes the progress associated with [key]
     * as a reactive [Flow].
     */
    abstract fun observeProgress(key: Int): Flow<ProgressDetail?>

    /**
     * Retrieves the progress detail associated with [key].
     */
    abstract fun getProgress(key: Int): ProgressDetail?

    /**
     * Retrieves the progress entries associated with [key].
     */
    abstract fun getProgressList(key: Int): List<ProgressEntry>

    /**
     * Stores progress for the given IDs.
     *
     * @param ids the list of IDs to store.
     */
    abstract suspend fun saveProgress(ids: List<Int>)
}
