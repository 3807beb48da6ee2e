/*
 * Passes a course id picked in navigation into HomeFragment's view model.
 */
package app.home.presentation

import androidx.lifecycle.Observer
import learn.english.lango.utils.extensions.findNavControllerSafety
import learn.english.lango.presentation.home.HomeFragment

/**
 * Forwards each course id picked in the course list into the view model's selectedCourseId event.
 */
internal class SelectedCourseObserver(private val fragment: HomeFragment) : Observer<Int> {
    /**
     * The saved course_id is removed before the value is passed on. The value is passed on even
     * when there is no back stack entry.
     */
    override fun onChanged(value: Int) {
        // Drops any saved course_id entry first; does nothing when there is no current back stack
        // entry.
        fragment.findNavControllerSafety().currentBackStackEntry?.savedStateHandle
            ?.remove<Int>("course_id")

        fragment.viewModel.selectedCourseId.setValue(value)
    }
}
