package learn.english.lango.domain.model.courses

/** A lesson of a course as the course list shows it. */
data class CourseLesson(val lessonId: Int, val title: String, val requiresPayment: Boolean)
