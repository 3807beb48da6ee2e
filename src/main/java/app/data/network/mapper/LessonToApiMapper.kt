/*
 * Flattens a domain Lesson into an ApiLesson for sending, the opposite direction of
 * LessonFromApiMapper, with weekdays converted by the injected DayOfWeekToApiMapper.
 */
package app.data.network.mapper

import core.mapper.SuspendMapper
import learn.english.lango.data.network.model.ApiLesson
import learn.english.lango.domain.entity.Lesson

class LessonToApiMapper(
    private val lessonWeekdaysToApiMapper: DayOfWeekToApiMapper
) : SuspendMapper<Lesson, ApiLesson> {

    /**
     * The description is always sent as null, and isSynced has no API field. Languages go out as
     * the locale's language code, and enums go out as apiKey or grade. Durations are whole
     * seconds, so 90 minutes becomes 5400.
     */
    override suspend fun map(from: Lesson): ApiLesson =
        ApiLesson(
            id = from.id,
            title = from.title,
            description = null,
            isFree = from.isFree,
            isLocked = from.isLocked,
            isActive = from.isActive,
            nativeLanguage = from.nativeLanguage.locale.language,
            status = from.status.apiKey,
            languageLevel = from.languageLevel.apiKey,
            lessonDuration = from.duration.seconds.toInt(),
            weekdays = lessonWeekdaysToApiMapper.mapEach(from.weekdays),
            lessonTime = from.lessonTime.seconds.toInt(),
            grammar = from.goalsGrades.grammar.grade,
            vocabulary = from.goalsGrades.vocabulary.grade,
            listening = from.goalsGrades.listening.grade,
            speaking = from.goalsGrades.speaking.grade,
            targetLanguage = from.targetLanguage.locale.language,
            topicCount = from.topicCount,
            maxScore = from.maxScore,
            tagIds = from.tagIds
        )
}
