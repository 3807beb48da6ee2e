/*
 * The Lesson entity and the enums it uses. GoalsGrades holds four GradeLevel values and writes
 * itself to a Parcel by hand. Each enum's fromServerId turns a raw backend value into a constant
 * and never throws, clamping or falling back to a default instead.
 */
package learn.english.lango.domain.entity

import android.os.Parcel
import android.os.Parcelable
import learn.english.lango.R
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

/** The user's goals; the onboarding sets them in place. Parcelled as four grade names. */
data class GoalsGrades(
    var grammar: GradeLevel,
    var vocabulary: GradeLevel,
    var listening: GradeLevel,
    var speaking: GradeLevel
) : Parcelable {
    override fun describeContents() = 0

    /**
     * Writes the grammar, vocabulary, listening and speaking names in that order. createFromParcel
     * reads the four names back by position, so both must keep one order or the grades swap.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) =
        listOf(grammar, vocabulary, listening, speaking).forEach { parcel.writeString(it.name) }

    /**
     * Naming the companion CREATOR makes the compiler emit the static CREATOR field that Android
     * reads to rebuild a GoalsGrades from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<GoalsGrades> {
        override fun createFromParcel(parcel: Parcel): GoalsGrades {
            // !! throws when the parcel holds fewer strings than expected. valueOf throws on a
            // name that is not a GradeLevel constant.
            val grades = List(4) { GradeLevel.valueOf(parcel.readString()!!) }
            return GoalsGrades(grades[0], grades[1], grades[2], grades[3])
        }

        override fun newArray(size: Int) = arrayOfNulls<GoalsGrades>(size)
    }
}

/**
 * grade always equals ordinal + 1, which fromServerId relies on. For example, fromServerId(7)
 * reads values()[6], which is SEVEN, while 0 gives ONE and 15 gives TEN.
 */
enum class GradeLevel(val grade: Int) {
    ONE(1), TWO(2), THREE(3), FOUR(4), FIVE(5), SIX(6), SEVEN(7), EIGHT(8), NINE(9), TEN(10);

    companion object {
        /** Grades outside 1..10 are clamped into it. */
        fun fromServerId(grade: Int): GradeLevel = values()[grade.coerceIn(1, 10) - 1]
    }
}

enum class LanguageLevel(val apiKey: String, val titleRes: Int) {
    BEGINNER("beginner", R.string.beginner_title), ELEMENTARY("elementary", R.string.elementary_title),
    INTERMEDIATE("intermediate", R.string.intermediate_title),
    UPPER_INTERMEDIATE("upper_intermediate", R.string.upper_intermediate_title), ADVANCED("advanced", R.string.advanced_title);

    /**
     * Matching on apiKey is exact and case-sensitive: "advanced" gives ADVANCED, while "Advanced"
     * gives INTERMEDIATE.
     */
    companion object {
        /** An unknown key falls back to INTERMEDIATE. */
        fun fromServerId(apiKey: String): LanguageLevel = values().find { it.apiKey == apiKey } ?: INTERMEDIATE
    }
}

/** Why the user studies. */
enum class LessonStatus(val apiKey: String, val titleRes: Int, val drawableResId: Int) {
    STUDY("study", R.string.study_title, R.drawable.img_motivation_study),
    WORK("work", R.string.work_title, R.drawable.img_motivation_work),
    TRAVEL("travel", R.string.travel_title, R.drawable.img_motivation_travel),
    SELF_DEVELOPMENT("self_development", R.string.self_development_title, R.drawable.img_motivation_self_development);

    /**
     * Matching is exact here too: "work" gives WORK, and an unknown key such as "hobby" gives
     * STUDY.
     */
    companion object {
        /** An unknown key falls back to STUDY. */
        fun fromServerId(apiKey: String): LessonStatus = values().find { it.apiKey == apiKey } ?: STUDY
    }
}
