/*
 * Shows the lessons of the currently selected course, beside a header naming that course, plus an
 * in-development overlay with a notify button. The course id chosen in the shared view model is
 * passed to a CourseListViewModel held in the parent fragment's store. That view model's view
 * state decides whether the overlay, the empty view or the lesson list is shown. Lesson clicks and
 * "see all" taps go back to the shared view model as HomeAction events.
 */
package learn.english.lango.presentation.home.courses

import android.os.Bundle
import android.transition.Fade
import android.transition.Transition
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import core.ui.state.ViewState
import learn.english.lango.R
import learn.english.lango.databinding.FragmentMainCourseBinding
import learn.english.lango.presentation.base.BaseFragment
import app.courses.model.CourseListItem
import app.home.presentation.CourseListViewModel
import learn.english.lango.presentation.home.navigation.HomeAction
import learn.english.lango.utils.extensions.applyPadding
import learn.english.lango.utils.extensions.bindBaseViewModel
import learn.english.lango.utils.extensions.dpToPx
import learn.english.lango.utils.extensions.toSpanned
import learn.english.lango.utils.recycler.SpacingItemDecoration
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.koin.getViewModel

class MainCourseFragment : BaseFragment(R.layout.fragment_main_course, true) {

    /**
     * The binding wraps requireView(), so it is valid only while the fragment's view exists.
     */
    private val binding by viewBinding { fragment: Fragment -> FragmentMainCourseBinding.bind(fragment.requireView()) }
    override fun getScreenExitTransition(): Transition? = Fade()
    override fun getScreenEnterTransition(): Transition? = Fade()

    // Shared with the parent fragment through its view model store
    val viewModel: CourseListViewModel by lazy {
        // Requires a parent fragment; the lazy block first runs in onViewCreated, once the
        // fragment is attached.
        val viewModelStore = requireParentFragment().viewModelStore
        // Passing the parent's store makes every child of that parent get the same view model
        // instance.
        getKoin().getViewModel(ViewModelParameter(CourseListViewModel::class, null, null, null, viewModelStore, null))
    }

    /**
     * Only the clicked item's lesson is forwarded as the selection event.
     */
    private val courseAdapter = CourseAdapter { sharedViewModel.sendAction(HomeAction.LessonSelectedEvent(it.lesson)) }

    /**
     * -1 means no course has been shown yet, so the first content state always counts as a course
     * change.
     */
    var selectedCourseId = -1
    var selectedLessonIndex: Int? = -1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding the view model first means its base events are handled before the observers
        // below start.
        bindBaseViewModel(viewModel)

        sharedViewModel.selectedCourseId.observe(viewLifecycleOwner) { viewModel.setSelectedCourseId(it) }

        viewModel.viewStateLiveData.observe(viewLifecycleOwner) { viewState ->
            if (viewState == ViewState.DeveloperNotificationDialog) {
                // The overlay state hides both the empty view and the list, and skips applyState.
                binding.emptyView.isVisible = false
                binding.rvLessons.isVisible = false
                binding.llInDevOverlay.isVisible = true
            } else {
                binding.llInDevOverlay.isVisible = false
                // The empty view gets every non-overlay state, content included.
                binding.emptyView.applyState(viewState)
                when (viewState) {
                    is ViewState.ContentState<*> -> {
                        val lessonList = viewState.data as CourseListItem
                        val lessonClickHandler = LessonClickHandler(this)
                        // Example: if course 3 was shown and content for course 5 arrives, the
                        // lesson index resets to -1 and the id becomes 5, while new content for
                        // course 3 keeps the index.
                        if (selectedCourseId != lessonList.courseMainInfo.id) {
                            selectedLessonIndex = -1
                            selectedCourseId = lessonList.courseMainInfo.id
                        }
                        // A new click handler and callback are built on every content emission,
                        // tied to that emission's list.
                        val adapterCallback = LessonAdapterCallback(this, lessonClickHandler, lessonList)
                        courseAdapter.submitList(lessonList.lessons, adapterCallback)
                    }
                    else -> {
                        binding.rvLessons.isVisible = false
                    }
                }
            }
        }

        viewModel.currentCourseLiveData.observe(viewLifecycleOwner) { course ->
            binding.tvCurrentCourseTitle.text =
                getString( R.string.your_course, course.courseMainInfo.language.formatWithSubLevel(course.courseMainInfo.languageLevel)).toSpanned()
        }

        viewModel.isInDevNotifyEnabled.observe(viewLifecycleOwner) {
            binding.btnNotify.isEnabled = it
            // When enabled, the button shows the bell icon; once disabled, it shows the check icon
            // and can't be pressed again.
            binding.btnNotify.setIconResource(if (it) R.drawable.ic_bell else R.drawable.ic_notify_check)
            binding.btnNotify.setText(if (it) R.string.in_dev_notify_btn else R.string.in_dev_notify_btn_disabled)
        }

        binding.rvLessons.apply {
            adapter = courseAdapter
            layoutManager = LinearLayoutManager(requireContext())
            // Setting the item animator to null turns off RecyclerView's change animations.
            itemAnimator = null
            addItemDecoration(SpacingItemDecoration(
                topSpace = 12.dpToPx()
            ))
        }

        binding.apply {
            emptyView.onActionClick = { viewModel.loadLessons() }

            tvSeeAllCourses.setOnClickListener { sharedViewModel.sendAction(HomeAction.CourseEvent) }
            btnNotify.setOnClickListener { viewModel.onInDevNotificationClick() }
        }
    }

    override fun applyTopInset(left: Int, top: Int, right: Int, bottom: Int) {
        // Only the current-course header takes the top inset, as padding.
        binding.clCurrentCourse.applyPadding(topPadding = top)
    }
}
