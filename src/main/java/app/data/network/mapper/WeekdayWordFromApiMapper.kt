/*
 * Maps a day name paired with a backend word into a WeekdayWord. Every field of the word is copied
 * as is, except isFavourite.
 */
package app.data.network.mapper

import core.mapper.SuspendMapper
import learn.english.lango.data.network.model.ApiWordTranslation
import learn.english.lango.domain.entity.WeekdayWord

/**
 * The input is a pair of the day's name and the word.
 */
class WeekdayWordFromApiMapper : SuspendMapper<Pair<String, ApiWordTranslation>, WeekdayWord> {

    /**
     * The first element of the pair is a day-of-week name. It is stored as given and not parsed.
     */
    override suspend fun map(from: Pair<String, ApiWordTranslation>): WeekdayWord {
        val (dayOfWeekName, wordTranslation) = from

        // A null isFavourite is treated as not favourite.
        return with(wordTranslation) {
            WeekdayWord(
                id = id,
                dayOfWeek = dayOfWeekName,
                tags = tags,
                text = text,
                transcription = transcription,
                audioUrl = audioUrl,
                imageUrl = imageUrl,
                videoUrl = videoUrl,
                translation = translation,
                examples = examples,
                isFavourite = isFavourite ?: false
            )
        }
    }
}
