/*
 * Wraps a translated word from the API into a WordOfTheDay carrying its date.
 */
package app.data.network.mapper

import core.mapper.SuspendMapper
import learn.english.lango.data.network.model.ApiWordTranslation
import learn.english.lango.domain.entity.WordOfTheDay

class WordOfTheDayFromApiMapper(
    private val wordTranslationFromApiMapper: WordTranslationFromApiMapper
) : SuspendMapper<ApiWordTranslation, WordOfTheDay> {

    override suspend fun map(from: ApiWordTranslation): WordOfTheDay {
        // A missing date throws IllegalArgumentException here, before the word itself is mapped.
        val date = requireNotNull(from.date)
        val wordTranslation = wordTranslationFromApiMapper.map(from)

        // The category is always left null.
        return WordOfTheDay(
            date = date,
            word = wordTranslation,
            category = null
        )
    }
}
