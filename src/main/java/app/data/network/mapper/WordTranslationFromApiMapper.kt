/*
 * Copies an ApiWordTranslation into a domain Word, field by field.
 */
package app.data.network.mapper

import core.mapper.SuspendMapper
import learn.english.lango.data.network.model.ApiWordTranslation
import learn.english.lango.domain.model.Word

class WordTranslationFromApiMapper : SuspendMapper<ApiWordTranslation, Word> {

    override suspend fun map(from: ApiWordTranslation): Word =
        with(from) {
            Word(
                id = id,
                text = text,
                tags = tags.toSet(),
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
