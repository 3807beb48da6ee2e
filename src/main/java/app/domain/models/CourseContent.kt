/*
 * Declares a course's chapters and lesson progress. The lists and the details are nullable, so
 * readers must handle null as well as empty.
 */
package app.domain.models

/** The lessons (chapters) of one course, in order, and the user's progress in them. */
data class CourseContent(val chapters: List<Chapter>?, val details: CourseDetails?)

data class Chapter(val chapterId: Int)

data class CourseDetails(val lessons: List<LessonProgress>?)

/** A lesson's progress; uuid is the lesson's id. */
data class LessonProgress(val uuid: Int, val isCompleted: Boolean)
