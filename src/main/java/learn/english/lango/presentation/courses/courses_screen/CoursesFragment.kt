/*
 * Shows the course list with a header naming the current course, and scrolls the list to that
 * course whenever content arrives. The fragment observes the view model's view state and passes
 * every state to the empty view. On content it fills the adapter and posts a smooth-scroll task.
 * Tapping a locked course opens the in-app payment screen. Opening any other course writes its id
 * into the previous back stack entry's saved state and pops back, so the calling screen receives
 * the choice.
 */
package learn.english.lango.presentation.courses.courses_screen

import android.os.Bundle
import android.transition.Slide
import android.transition.Transition
import android.view.Gravity
import android.view.View
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import learn.english.lango.presentation.base.BaseFragment
import core.ui.state.ViewState
import learn.english.lango.utils.extensions.applyMargins
import learn.english.lango.utils.extensions.applyPadding
import learn.english.lango.utils.extensions.dp
import learn.english.lango.utils.extensions.fromHtml
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.InAppPaymentDirections
import learn.english.lango.R
import learn.english.lango.databinding.FragmentCoursesBinding
import app.courses.adapter.CoursesAdapter
import app.courses.adapter.CoursesSmoothScroller
import learn.english.lango.presentation.courses.adapter.CoursesViewModel
import app.courses.adapter.ScrollToPositionTask
import app.courses.model.CourseListItem
import learn.english.lango.utils.extensions.localize
import learn.english.lango.presentation.payments.model.InAppPaymentTrigger
import learn.english.lango.presentation.payments.model.InAppPaymentType
import learn.english.lango.utils.recycler.SpacingItemDecoration
import org.koin.androidx.viewmodel.ext.android.viewModel

class CoursesFragment : BaseFragment(R.layout.fragment_courses, true) {

    override fun getScreenEnterTransition(): Transition = Slide(Gravity.BOTTOM)
    override fun getScreenReturnTransition(): Transition = Slide(Gravity.BOTTOM)

    private val binding by viewBinding(FragmentCoursesBinding::bind)

    private val viewModel: CoursesViewModel by viewModel()
    /**
     * Locked items lead to the payment screen with the LESSON trigger. Unlocked items and the
     * continue action both go through openCourse, so they log and return a result the same way.
     */
    private val coursesAdapter = CoursesAdapter(
        object : CoursesAdapter.OnItemClickListener {
            override fun onCourseClicked(item: CourseListItem) {
                if (item.isLocked) {
                    findNavController().navigate(
                        InAppPaymentDirections(
                            trigger = InAppPaymentTrigger.LESSON,
                            paymentType = InAppPaymentType.NOT_DEFINED
                        )
                    )
                } else {
                    openCourse(item)
                }
            }

            override fun onContinueClicked(item: CourseListItem) {
                openCourse(item)
            }
        }
    )
    /**
     * Resolved lazily on first use, which happens in click handlers or openCourse, after the
     * fragment is attached.
     */
    private val navController by lazy { findNavController() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.viewState.observe(
            viewLifecycleOwner,
            object : Observer<ViewState<List<CourseListItem>>> {
                override fun onChanged(viewState: ViewState<List<CourseListItem>>) {
                    // Every state is forwarded, content included, so the empty view can also react
                    // to the content case.
                    binding.emptyView.applyState(viewState)

                    if (viewState is ViewState.ContentState) {
                        val courses = viewState.courses
                        // first throws if no item is marked current, so a content list must
                        // contain exactly one current course for this screen to work.
                        val current = courses.first { it.isCurrent }

                        binding.tvCurrentCourseTitle.text = getString(
                            R.string.your_course,
                            current.course.level.formatWithSubLevel(current.course.subLevel)
                        ).fromHtml()

                        coursesAdapter.submitList(courses)

                        // The index is kept only if it lies inside the adapter's current item
                        // count. For example, a current course at position 3 with an item count of
                        // 5 gives 3. With an item count of 2 the index becomes null and no scroll
                        // is scheduled.
                        val index = courses.indexOf(current).takeIf { it > -1 && it < coursesAdapter.itemCount }

                        if (index != null) {
                            val smoothScroller = CoursesSmoothScroller(
                                this@CoursesFragment,
                                requireContext()
                            ).apply {
                                targetPosition = index
                            }

                            // Posting defers the scroll until the current main-thread work
                            // finishes, giving the list a chance to lay out the submitted items
                            // first.
                            binding.rvCourses.post(
                                ScrollToPositionTask(
                                    smoothScroller,
                                    binding,
                                    index,
                                    this@CoursesFragment,
                                    viewState
                                )
                            )
                        }
                    }
                }
            }
        )

        binding.rvCourses.apply {
            adapter = coursesAdapter
            // With no item animator, list updates apply without change animations.
            itemAnimator = null
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(
                SpacingItemDecoration(
                    12.dp
                )
            )
        }

        binding.ivClose.setOnClickListener { navController.navigateUp() }
    }

    override fun applyInsets(left: Int, top: Int, right: Int, bottom: Int) {
        // The system bottom inset is added to the base 12dp padding so the last card clears the
        // bottom system bar area.
        binding.rvCourses.applyPadding(
            bottom = 12.dp + bottom
        )
        binding.clCurrentCourse.applyMargins(
            top = top
        )
    }

    private fun openCourse(item: CourseListItem) {
        // The title is logged in its "en" form with the first letter uppercased, for example
        // "beginner" becomes "Beginner".
        viewModel.analytics.logEvent(
            "t_crs_course_list_click",
            mapOf(
                "course_title" to item.course.title.localize("en").replaceFirstChar { it.uppercase() }
            )
        )
        // The selected course id travels through the back stack entry's saved state
        navController
            .previousBackStackEntry?.savedStateHandle?.set(
                "course_id",
                item.course.id
            )
        // Navigation happens after the id is stored. If there is no previous entry, the safe calls
        // skip storing the id but navigation still goes up.
        navController.navigateUp()
    }

}
