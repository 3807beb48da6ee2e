package learn.english.lango.data.cache

import kotlinx.coroutines.flow.Flow
import learn.english.lango.data.local.cache.BaseCache
import learn.english.lango.data.local.model.entity.user.WordListItem
import learn.english.lango.data.local.model.item.WordItem

/**
 * Caching abstraction for word list items.
 */
abstract class WordListCache : BaseCache<WordListItem>() {

    /**
     * Retrieves a snapshot of all word items in the cache.
     */
    abstract fun getWordItems(): List<WordItem>

    /**
     * Observes word IDs as a reactive [Flow].
     */
    abstract fun observeWordIds(): Flow<Int>

    /**
     * Checks whether the specified [wordId] is saved.
     */
    abstract fun isWordSaved(wordId: Int): Boolean?

}
