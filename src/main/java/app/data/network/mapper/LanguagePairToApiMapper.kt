/*
 * Maps a Translation to the ApiLanguagePair the backend takes, normalizing the language code and
 * trimming the text.
 */
package app.data.network.mapper

import core.mapper.SuspendMapper
import learn.english.lango.data.network.model.request.ApiLanguagePair
import learn.english.lango.domain.entity.Translation

class LanguagePairToApiMapper : SuspendMapper<Translation, ApiLanguagePair> {

    /**
     * The language code is trimmed and lowercased, so " EN " is sent as "en". The text is only
     * trimmed.
     */
    override suspend fun map(from: Translation): ApiLanguagePair =
        ApiLanguagePair(
            code = from.language.trim().lowercase(),
            translation = from.text.trim()
        )
}
