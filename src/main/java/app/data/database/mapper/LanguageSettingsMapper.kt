/*
 * Converts a stored LessonSettingsEntity into a Lesson. Plain fields are copied unchanged.
 * Language codes become SystemLanguage values through fromCode, and the stored status and level
 * ids are resolved through the LessonStatus and LanguageLevel fromApiKey lookups.
 */
package app.data.database.mapper

import core.mapper.Mapper
import learn.english.lango.core.model.LanguageLevel
import learn.english.lango.core.model.Lesson
import learn.english.lango.core.model.LessonStatus
import learn.english.lango.data.database.model.entity.LessonSettingsEntity
import learn.english.lango.domain.model.SystemLanguage

class LanguageSettingsMapper : Mapper<LessonSettingsEntity, Lesson> {
    override fun map(from: LessonSettingsEntity): Lesson {
        // language and targetLanguage both go through the same fromCode lookup; the entity's ids
        // field is exposed as modifiers, and sortOrder and grade are copied unchanged.
        return Lesson(
            id = from.id,
            name = from.name,
            description = from.description,
            isActive = from.isActive,
            isCompleted = from.isCompleted,
            isHidden = from.isHidden,
            language = SystemLanguage.fromCode(from.languageCode),
            status = LessonStatus.fromApiKey(from.statusId),
            level = LanguageLevel.fromApiKey(from.levelId),
            startTime = from.startTime,
            days = from.days,
            endTime = from.endTime,
            goals = from.goals,
            targetLanguage = SystemLanguage.fromCode(from.targetLanguageCode),
            sortOrder = from.sortOrder,
            grade = from.grade,
            modifiers = from.ids,
            isFree = from.isFree
        )
    }

}
