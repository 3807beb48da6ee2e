/*
 * Selects the lesson with the given id, or the first lesson when the id is null, then refreshes
 * courses. Everything runs on the IO dispatcher.
 */
package app.domain.interactors

import app.data.repositories.CoursesRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SelectLessonInteractor(
    private val coursesRepository: CoursesRepository
) {
    suspend operator fun invoke(lessonId: Int?) = withContext(Dispatchers.IO) {
        if (lessonId != null) {
            coursesRepository.selectLesson(lessonId = lessonId)
        } else {
            coursesRepository.selectFirstLesson()
        }
        coursesRepository.refreshCourses()
    }
}
