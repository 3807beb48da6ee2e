package learn.english.lango.data.network.model

/** The exercises of a lesson that the user has done. */
data class ApiExercisesProgress(val lessonId: Int, val exerciseIds: List<Int>)
