/*
 * Turns LanguageSettings into a LanguageSettingsEntity for storage, storing the speed by its id
 * and always using id 1, so every entity this mapper produces has the same id.
 */
package app.data.database.mapper

import core.mapper.Mapper
import learn.english.lango.core.model.LanguageSettings
import learn.english.lango.data.database.model.entity.LanguageSettingsEntity

class EntityFromChapterMapper : Mapper<LanguageSettings, LanguageSettingsEntity> {
    override fun map(from: LanguageSettings): LanguageSettingsEntity {
        return LanguageSettingsEntity(
            id = 1,
            language = from.language,
            speed = from.speed.id
        )
    }
}
