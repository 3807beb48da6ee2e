package app.courses.adapter

import app.courses.state.ViewState
import learn.english.lango.databinding.CoursesBinding
import learn.english.lango.presentation.courses.courses_screen.CoursesFragment

class ScrollToPositionTask(
    private val scroller: CoursesSmoothScroller,
    private val binding: CoursesBinding,
    position: Int,
    fragment: CoursesFragment,
    viewState: ViewState
) : Runnable {
    /**
     * Does nothing when the list or its layout manager is null.
     */
    override fun run() {
        binding.rvCourses?.layoutManager?.startSmoothScroll(scroller)
    }
}
