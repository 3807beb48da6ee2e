/*
 * Loads one lesson and the user's progress in it when created, then posts both, with the lesson's
 * sections, as a single state. Progress comes from searching every course's items for this lesson
 * id, and is 0 when no item matches.
 */
package learn.english.lango.presentation.courses.lesson_preview

import androidx.lifecycle.MutableLiveData
import app.data.repositories.CoursesRepository
import core.common.presentation.base.BaseViewModel
import learn.english.lango.domain.model.courses.Lesson
import learn.english.lango.domain.model.courses.LessonSection
import learn.english.lango.presentation.courses.lesson.LessonFragmentArgs

typealias LessonPreviewArgs = LessonFragmentArgs

/** The lesson, the user's progress in it, its sections; a started lesson continues, and a completed one lets a section be picked. */
data class LessonPreviewState(val lesson: Lesson, val progress: Float, val sections: List<LessonSection>) {
    val canContinue get() = progress > 0f
    /**
     * Progress is compared with 100f, so it is a percentage. For example, 40 allows continuing but
     * not section clicks, while 100 allows both.
     */
    val hasSectionClick get() = progress == 100f
}

class LessonPreviewViewModel(private val lessonId: Int, private val coursesRepository: CoursesRepository) : BaseViewModel() {
    val state = MutableLiveData<LessonPreviewState>()

    init {
        launch {
            val lesson = coursesRepository.getLesson(lessonId)
            val progress = coursesRepository.getCourses().flatMap { it.courseItems }.find { it.lesson.lessonId == lessonId }?.progress ?: 0f
            state.value = LessonPreviewState(lesson, progress, lesson.sections)
        }
    }
}
