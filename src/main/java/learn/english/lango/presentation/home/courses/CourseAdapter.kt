/*
 * Shows a course's lessons and keeps the chosen one in view. The sharedViewModel extension climbs
 * the parent fragments to the nearest HomeFragment and returns its view model, so nested tabs
 * share one. LessonAdapterCallback runs once a list is in place: it makes the list visible and
 * scrolls only when the selected index differs from the one the fragment last remembered.
 */
package learn.english.lango.presentation.home.courses

import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.courses.model.CourseLessonItem
import app.courses.model.CourseListItem
import app.home.presentation.HomeViewModel
import learn.english.lango.R
import learn.english.lango.databinding.ItemCourseLessonBinding
import learn.english.lango.presentation.home.HomeFragment
import learn.english.lango.utils.extensions.inflate
import learn.english.lango.utils.extensions.toSpanned

/** The home's view model, which the tabs share. */
internal val Fragment.sharedViewModel: HomeViewModel
    get() = (generateSequence(parentFragment) { it.parentFragment }.first { it is HomeFragment } as HomeFragment).viewModel

/** The lessons of a course; a tap on one reports it. */
class CourseAdapter(private val onLessonClick: (CourseLessonItem) -> Unit) :
    ListAdapter<CourseLessonItem, CourseAdapter.LessonViewHolder>(object : DiffUtil.ItemCallback<CourseLessonItem>() {
        /**
         * Rows are matched by lesson id, so a lesson whose progress or selection changes is
         * updated in place rather than replaced.
         */
        override fun areItemsTheSame(oldItem: CourseLessonItem, newItem: CourseLessonItem) = oldItem.lesson.lessonId == newItem.lesson.lessonId
        override fun areContentsTheSame(oldItem: CourseLessonItem, newItem: CourseLessonItem) = oldItem == newItem
    }) {

    class LessonViewHolder(val binding: ItemCourseLessonBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        LessonViewHolder(ItemCourseLessonBinding.bind(parent.inflate(R.layout.item_course_lesson)))

    override fun onBindViewHolder(holder: LessonViewHolder, position: Int) {
        val item = getItem(position)
        with(holder.binding) {
            tvTitle.text = item.lesson.title.toSpanned()
            root.isActivated = item.isSelected
            // The status icon shows for a finished lesson (progress 100) or a paid one. A finished
            // lesson shows the done icon even when it is paid.
            ivStatus.isVisible = item.progress == 100f || item.lesson.requiresPayment
            ivStatus.setImageResource(if (item.progress == 100f) R.drawable.ic_done else R.drawable.ic_premium)
            root.setOnClickListener { onLessonClick(item) }
        }
    }
}

/** Scrolls the lesson list to a lesson. */
class LessonClickHandler(private val fragment: MainCourseFragment) {
    fun scrollTo(position: Int) {
        fragment.view?.findViewById<RecyclerView>(R.id.rvLessons)?.scrollToPosition(position)
    }
}

/** Runs once the course's lessons are in the list: shows the list and brings the selected lesson into view when it changed. */
class LessonAdapterCallback(
    private val fragment: MainCourseFragment,
    private val lessonClickHandler: LessonClickHandler,
    private val course: CourseListItem
) : Runnable {
    override fun run() {
        fragment.view?.findViewById<RecyclerView>(R.id.rvLessons)?.isVisible = true
        val index = course.lessons.indexOfFirst { it.isSelected }
        // Remembering the index stops a rerun with the same selection from scrolling again. An
        // index of -1 means no lesson is selected.
        if (index != -1 && index != fragment.selectedLessonIndex) {
            fragment.selectedLessonIndex = index
            lessonClickHandler.scrollTo(index)
        }
    }
}
