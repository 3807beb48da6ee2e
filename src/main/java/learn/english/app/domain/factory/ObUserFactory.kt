/*
 * Builds the starting ObUser for onboarding from fixed defaults; only the native language comes
 * from the caller.
 */
package learn.english.app.domain.factory

import learn.english.lango.domain.model.onboarding.ObUser
import learn.english.lango.domain.entity.GoalsGrades
import learn.english.lango.domain.entity.GradeLevel
import learn.english.lango.domain.model.SystemLanguage
import org.threeten.bp.DayOfWeek
import org.threeten.bp.Duration

/** The user that a new onboarding starts with: 15 minutes on weekdays at 19:00, middle goals. */
class ObUserFactory {
    fun create(nativeLanguage: SystemLanguage) = ObUser(
        nativeLanguage = nativeLanguage,
        lessonDuration = Duration.ofMinutes(15),
        lessonWeekdays = DayOfWeek.values().take(5),
        lessonTime = Duration.ofHours(19),
        goalsGrades = GoalsGrades(GradeLevel.FIVE, GradeLevel.FIVE, GradeLevel.FIVE, GradeLevel.FIVE),
        motivation = null,
        languageLevel = null,
        name = null,
        advertisingId = null,
        appsflyerId = null,
        bookTags = null,
        articleTags = null,
        recommendedBook = null,
        singleSelectionItems = mutableMapOf(),
        multipleSelectionItems = mutableMapOf(),
        targetLevel = null,
        grammarTestAnswers = mutableMapOf(),
        wasPurchaseMade = false
    )
}
