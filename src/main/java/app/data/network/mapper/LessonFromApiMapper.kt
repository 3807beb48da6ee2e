/*
 * Builds a domain Lesson from an ApiLesson received over the network. Server ids for language,
 * status, level and grades go through each enum's fromServerId. Second counts become Durations.
 * Weekday codes are delegated to the injected DayOfWeekFromApiMapper. A few fields get fixed
 * values instead of being copied.
 */
package app.data.network.mapper

import core.mapper.SuspendMapper
import learn.english.lango.data.network.model.ApiLesson
import learn.english.lango.domain.entity.GoalsGrades
import learn.english.lango.domain.entity.GradeLevel
import learn.english.lango.domain.entity.LanguageLevel
import learn.english.lango.domain.entity.Lesson
import learn.english.lango.domain.entity.LessonStatus
import learn.english.lango.domain.model.SystemLanguage
import org.threeten.bp.Duration

/**
 * The injected day mapper decides weekdays, so an unrecognised weekday code in the response turns
 * into MONDAY in the lesson's weekday list.
 */
class LessonFromApiMapper(
    private val lessonWeekdaysFromApiMapper: DayOfWeekFromApiMapper
) : SuspendMapper<ApiLesson, Lesson> {

    /**
     * A missing isFree counts as false through the == true check, and null tagIds become an empty
     * list. topicCount is set to 5 whatever the response holds. isSynced is always true here,
     * because the lesson was just read from the server. Durations are read as seconds, so
     * lessonTime 3600 becomes a one-hour Duration.
     */
    override suspend fun map(from: ApiLesson): Lesson =
        Lesson(
            id = from.id,
            title = from.title,
            description = from.description,
            isFree = from.isFree == true,
            isLocked = from.isLocked,
            isActive = from.isActive,
            nativeLanguage = SystemLanguage.fromServerId(from.nativeLanguage),
            status = LessonStatus.fromServerId(from.status),
            languageLevel = LanguageLevel.fromServerId(from.languageLevel),
            duration = Duration.ofSeconds(from.lessonDuration.toLong()),
            weekdays = lessonWeekdaysFromApiMapper.mapEach(from.weekdays),
            lessonTime = Duration.ofSeconds(from.lessonTime.toLong()),
            goalsGrades = GoalsGrades(
                grammar = from.grammar.let { GradeLevel.fromServerId(it) },
                vocabulary = from.vocabulary.let { GradeLevel.fromServerId(it) },
                listening = from.listening.let { GradeLevel.fromServerId(it) },
                speaking = from.speaking.let { GradeLevel.fromServerId(it) }
            ),
            targetLanguage = SystemLanguage.fromServerId(from.targetLanguage),
            topicCount = 5,
            maxScore = from.maxScore,
            tagIds = from.tagIds ?: emptyList(),
            isSynced = true
        )
}
