/*
 * Models the course list: CourseInfo as the backend sends it, and each lesson with its progress. A
 * course derives its progress and completion from its lessons; lessons at 50 and 100 give 75, and
 * a course with no lessons gives 0. Several properties return the same values under other names.
 */
package app.courses.model

import app.domain.courses.CourseLevel
import app.domain.courses.CourseStatus
import learn.english.lango.domain.model.courses.CourseLesson

/** A course as the backend lists it; titles and descriptions by language code, the level like "A1" with its sub-level. */
data class CourseInfo(
    val id: Int,
    val title: Map<String, String>,
    val description: Map<String, String>,
    val imageUrl: String?,
    val level: CourseLevel,
    val subLevel: String?,
    val status: CourseStatus,
    val lessonsCount: Int
) {
    /**
     * language returns level, and languageLevel returns subLevel.
     */
    val language get() = level
    val languageLevel get() = subLevel
}

/** A lesson in a course's list, with the user's progress (100 when completed) and whether it is the selected one. */
data class CourseLessonItem(val lesson: CourseLesson, val progress: Float, val isSelected: Boolean)

/** A course with its lessons; the selected course holds the user's selected lesson. */
data class CourseListItem(
    val courseInfo: CourseInfo,
    val courseItems: List<CourseLessonItem>,
    val isSelected: Boolean,
    val isLocked: Boolean
) {
    /** The mean of the lessons' progress. */
    val progress: Float get() = courseItems.map { it.progress }.average().takeUnless { it.isNaN() }?.toFloat() ?: 0f
    /**
     * A course with no lessons is never completed, and every lesson must be at exactly 100.
     */
    val isCompleted get() = courseItems.isNotEmpty() && courseItems.all { it.progress == 100f }

    val course get() = courseInfo
    val courseMainInfo get() = courseInfo
    val lessons get() = courseItems
    val isCurrent get() = isSelected
}
