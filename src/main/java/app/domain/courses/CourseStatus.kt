package app.domain.courses

/** Whether a course can be taken yet. */
enum class CourseStatus { ACTIVE, IN_DEVELOPMENT }
