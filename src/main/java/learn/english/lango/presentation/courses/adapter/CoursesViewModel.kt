/*
 * Shows the course list from the repository's stream while asking the repository to refresh it.
 * The screen starts in Loading, every emission of observeCourses replaces the state with content,
 * and a failed refresh sets an error state.
 */
package learn.english.lango.presentation.courses.adapter

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.courses.model.CourseListItem
import app.data.repositories.CoursesRepository
import core.common.analytics.Analytics
import core.common.presentation.base.BaseViewModel
import core.ui.state.ViewState
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/** The course list: every course, the current one marked. */
class CoursesViewModel(private val coursesRepository: CoursesRepository, val analytics: Analytics) : BaseViewModel() {
    val viewState = MutableLiveData<ViewState<List<CourseListItem>>>(ViewState.Loading)

    init {
        // A later emission overwrites an earlier error with content, and a later error overwrites
        // content.
        coursesRepository.observeCourses().onEach { viewState.value = ViewState.ContentState(it) }.launchIn(viewModelScope)
        launch {
            try {
                coursesRepository.refreshCourses()
            } catch (e: Exception) {
                viewState.value = ViewState.Error(e)
            }
        }
    }
}
