package learn.english.lango.domain.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import learn.english.lango.domain.model.SystemLanguage
import org.threeten.bp.DayOfWeek
import org.threeten.bp.Duration

/** The user's study plan: languages, level, motivation, schedule and goals. */
data class Lesson(
    val id: Int,
    val title: String,
    val description: String?,
    val isFree: Boolean,
    val isLocked: Boolean,
    val isActive: Boolean,
    val nativeLanguage: SystemLanguage,
    val status: LessonStatus,
    val languageLevel: LanguageLevel,
    val duration: Duration,
    val weekdays: List<DayOfWeek>,
    val lessonTime: Duration,
    val goalsGrades: GoalsGrades,
    val targetLanguage: SystemLanguage,
    val topicCount: Int,
    val maxScore: Int,
    val tagIds: List<Int>,
    val isSynced: Boolean
)

@Parcelize
data class GoalsGrades(
    val grammar: GradeLevel,
    val vocabulary: GradeLevel,
    val listening: GradeLevel,
    val speaking: GradeLevel
) : Parcelable

enum class GradeLevel(val grade: Int) {
    ONE(1), TWO(2), THREE(3), FOUR(4), FIVE(5), SIX(6), SEVEN(7), EIGHT(8), NINE(9), TEN(10);

    companion object {
        /** Grades outside 1..10 are clamped into it. */
        fun fromServerId(grade: Int): GradeLevel = values()[grade.coerceIn(1, 10) - 1]
    }
}

enum class LanguageLevel(val apiKey: String) {
    BEGINNER("beginner"), ELEMENTARY("elementary"), INTERMEDIATE("intermediate"),
    UPPER_INTERMEDIATE("upper_intermediate"), ADVANCED("advanced");

    companion object {
        /** An unknown key falls back to INTERMEDIATE. */
        fun fromServerId(apiKey: String): LanguageLevel = values().find { it.apiKey == apiKey } ?: INTERMEDIATE
    }
}

/** Why the user studies. */
enum class LessonStatus(val apiKey: String) {
    STUDY("study"), WORK("work"), TRAVEL("travel"), SELF_DEVELOPMENT("self_development");

    companion object {
        /** An unknown key falls back to STUDY. */
        fun fromServerId(apiKey: String): LessonStatus = values().find { it.apiKey == apiKey } ?: STUDY
    }
}
