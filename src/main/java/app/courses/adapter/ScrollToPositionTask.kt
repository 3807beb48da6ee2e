/*
 * Runnable that starts the given smooth scroller on the courses list's layout manager; if the list
 * or its layout manager is null, nothing happens.
 */
package app.courses.adapter

import core.ui.state.ViewState
import learn.english.lango.databinding.FragmentCoursesBinding
import learn.english.lango.presentation.courses.courses_screen.CoursesFragment

class ScrollToPositionTask(
    private val scroller: CoursesSmoothScroller,
    private val binding: FragmentCoursesBinding,
    position: Int,
    fragment: CoursesFragment,
    viewState: ViewState<*>
) : Runnable {
    override fun run() {
        binding.rvCourses?.layoutManager?.startSmoothScroll(scroller)
    }
}
