/*
 * Drives the course tab: loads courses from CoursesRepository and picks which one to show, either
 * the course the user picked or the one flagged selected. The flow observer and explicit reloads
 * both go through show, so the two LiveData values always change together.
 */
package app.home.presentation

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.courses.model.CourseListItem
import app.data.repositories.CoursesRepository
import app.domain.courses.CourseStatus
import app.domain.interactors.SelectLessonInteractor
import app.prefs.PrefsDataSource
import core.common.analytics.Analytics
import core.common.presentation.base.BaseViewModel
import core.ui.state.ViewState
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/** The main course tab: the lessons of the current course, or of the course the user picked in the course list. */
class CourseListViewModel(
    private val coursesRepository: CoursesRepository,
    private val analytics: Analytics,
    private val prefs: PrefsDataSource,
    private val selectLesson: SelectLessonInteractor
) : BaseViewModel() {
    val viewStateLiveData = MutableLiveData<ViewState<CourseListItem>>()
    val currentCourseLiveData = MutableLiveData<CourseListItem>()
    /**
     * Read from prefs once, at construction. The in-development notify button stays enabled until
     * it is pressed.
     */
    val isInDevNotifyEnabled = MutableLiveData(!prefs.isDevNotifyButtonPressed())

    /** The picked course, shown while it is not the backend's current one (a course in development has no lesson to select). */
    private var selectedCourseId: Int? = null

    init {
        // Later emissions of the course flow go through the same show logic as explicit loads.
        coursesRepository.observeCourses().onEach(::show).launchIn(viewModelScope)
        loadLessons()
    }

    fun loadLessons() = launch {
        // Loading is set first. An exception from the refresh or the read replaces it with Error.
        viewStateLiveData.value = ViewState.Loading
        try {
            coursesRepository.refreshCourses()
            show(coursesRepository.getCourses()) // an unchanged list is not emitted again
        } catch (e: Exception) {
            viewStateLiveData.value = ViewState.Error(e)
        }
    }

    private fun show(courses: List<CourseListItem>) {
        // The picked id wins, then the flagged course. If neither matches, nothing is set and the
        // previous state, such as Loading, remains.
        val course = courses.find { it.courseInfo.id == selectedCourseId } ?: courses.firstOrNull { it.isSelected } ?: return
        currentCourseLiveData.value = course
        viewStateLiveData.value = if (course.courseInfo.status == CourseStatus.IN_DEVELOPMENT) ViewState.DeveloperNotificationDialog
                                  else ViewState.ContentState(course)
    }

    /** Shows the course and selects its first lesson not yet completed (its first when all are). */
    fun setSelectedCourseId(courseId: Int) = launch {
        selectedCourseId = courseId
        // first throws if the id is not in the current list.
        val course = coursesRepository.getCourses().first { it.courseInfo.id == courseId }
        // Example: progress of 100, 100, 40 selects the third lesson; 100, 100 selects the first.
        val lesson = course.courseItems.firstOrNull { it.progress < 100f } ?: course.courseItems.firstOrNull()
        // With no lessons there is nothing to select, so the course is shown straight away.
        if (lesson != null) selectLesson(lesson.lesson.lessonId) else show(coursesRepository.getCourses())
    }

    fun onInDevNotificationClick() {
        prefs.markDevNotifyButtonPressed()
        // The course id is null when no course has been shown yet.
        analytics.logEvent("t_crs_in_dev_notify_click", mapOf("course_id" to currentCourseLiveData.value?.courseInfo?.id))
        isInDevNotifyEnabled.value = false
    }
}
