/*
 * Converts a stored LanguageSettingsEntity into LanguageSettings, copying the language unchanged
 * and turning the stored speed value into a TtsSpeed through TtsSpeed.fromValue.
 */
package app.data.database.mapper

import core.mapper.Mapper
import learn.english.lango.core.model.LanguageSettings
import learn.english.lango.core.model.TtsSpeed
import learn.english.lango.data.database.model.entity.LanguageSettingsEntity

class ChapterEntityMapper : Mapper<LanguageSettingsEntity, LanguageSettings> {
    override fun map(from: LanguageSettingsEntity): LanguageSettings {
        return LanguageSettings(
            language = from.language,
            speed = TtsSpeed.fromValue(from.speed)
        )
    }
}
