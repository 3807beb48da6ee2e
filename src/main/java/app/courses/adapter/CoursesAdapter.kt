/*
 * Shows courses as cards in a RecyclerView and passes card and continue-button taps to a listener.
 * Each bind works out the card's colour, elevation, progress bar, status icon and lesson counter
 * from the item's course info, selection, progress and lesson items. ListAdapter diffs each new
 * list with the callback below, so an item matched by id is rebound only when its selection or
 * progress differs.
 */
package app.courses.adapter

import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.courses.model.CourseListItem
import app.domain.courses.CourseStatus
import learn.english.lango.utils.extensions.currentLanguage
import learn.english.lango.utils.extensions.dp
import learn.english.lango.utils.extensions.inflate
import learn.english.lango.utils.extensions.glideWith
import learn.english.lango.utils.extensions.localize
import learn.english.lango.utils.extensions.resolveColor
import learn.english.lango.R
import learn.english.lango.databinding.ItemListCourseBinding

class CoursesAdapter(private val onItemClick: OnItemClickListener) :
    ListAdapter<CourseListItem, CoursesAdapter.CourseViewHolder>(diffCallback) {

    override fun onBindViewHolder(holder: CourseViewHolder, position: Int) {
        val item = getItem(position)
        val binding = holder.binding

        // A course in development gets the variant background and hides the progress bar, status
        // icon, continue button and lesson counter; its in-development marker is shown instead.
        val inDevelopment = item.courseInfo.status == CourseStatus.IN_DEVELOPMENT

        val backgroundColor = with(binding.root.context) {
            if (inDevelopment) {
                resolveColor(R.attr.colorBackgroundFloatingVariant)
            } else {
                resolveColor(R.attr.colorBackgroundFloating)
            }
        }

        binding.root.apply {
            // Only the selected card is raised, by 8dp turned into pixels; other cards lie flat.
            cardElevation = if (item.isSelected) {
                dp(8f)
            } else {
                0f
            }
            setCardBackgroundColor(backgroundColor)
        }

        glideWith(binding.ivImage)
            .load(item.courseInfo.imageUrl)
            .into(binding.ivImage)

        binding.tvTitle.text = item.courseInfo.title.localize(holder.contextLazy.value)
        binding.tvTitle.tag = item.courseInfo.id
        binding.tvDesc.text = item.courseInfo.description.localize(holder.contextLazy.value)
        binding.tvCourseId.text = item.courseInfo.level.formatWithSubLevel(item.courseInfo.subLevel)

        // Counts lessons at exactly 100 progress; lessons at 100, 100 and 40 give 2.
        val completedLessonsCount: Int = item.courseItems.count { it.progress == 100f }

        // Example: an unselected course at 40 with 2 finished lessons shows the bar; at 100, with
        // no finished lesson, in development, or unselected at 0 it stays hidden.
        val showProgress =
            (item.isSelected || item.progress > 0) &&
            item.progress < 100 &&
            completedLessonsCount > 0 &&
            !inDevelopment

        binding.pbProgress.isVisible = showProgress
        binding.pbProgress.progress = item.progress.toInt()
        binding.ivStatus.apply {
            setImageResource(
                if (item.isCompleted) {
                    R.drawable.ic_done
                } else {
                    R.drawable.ic_premium
                }
            )
            // Completed courses get the done icon and all others the premium icon, but the icon is
            // shown only for completed or locked courses.
            isVisible = (item.isCompleted || item.isLocked) && !inDevelopment
        }
        binding.btnContinue.isVisible = item.isSelected && !inDevelopment
        binding.tvLessonProgressCount.isVisible = !inDevelopment
        binding.vInDevelopment.isVisible = inDevelopment

        // With finished lessons the text reads like 2/10, counted against the lesson list size;
        // otherwise it uses the plural lessons string for the course's lessonsCount.
        binding.tvLessonProgressCount.text = if (completedLessonsCount > 0) {
            String.format("%d/%d", completedLessonsCount, item.courseItems.size)
        } else {
            val lessonsCount: Int = item.courseInfo.lessonsCount
            holder.itemView.resources.getQuantityString(
                R.plurals.lessons,
                lessonsCount,
                lessonsCount
            )
        }

        // Listeners are reset on every bind so they capture the item this recycled view now shows.
        binding.root.setOnClickListener {
            onItemClick.onCourseClicked(item)
        }

        binding.btnContinue.setOnClickListener {
            onItemClick.onContinueClicked(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseViewHolder {
        val binding = ItemListCourseBinding.bind(parent.inflate(R.layout.item_list_course))
        return CourseViewHolder(binding)
    }

    /**
     * The language lazy is resolved on the first bind and reused for every later item this holder
     * shows.
     */
    inner class CourseViewHolder(val binding: ItemListCourseBinding) :
        RecyclerView.ViewHolder(binding.root) {

        // Language used to localize the course title and description
        val contextLazy: Lazy<String> = lazy { itemView.context.currentLanguage() }
    }

    interface OnItemClickListener {
        fun onCourseClicked(item: CourseListItem)

        fun onContinueClicked(item: CourseListItem)
    }

    companion object {
        private val diffCallback: DiffUtil.ItemCallback<CourseListItem> =
            object : DiffUtil.ItemCallback<CourseListItem>() {
                override fun areItemsTheSame(
                    oldItem: CourseListItem,
                    newItem: CourseListItem
                ): Boolean = oldItem.courseInfo.id == newItem.courseInfo.id
                // Same-id items with equal selection and progress count as unchanged, so changes
                // only in other fields bring no rebind.
                override fun areContentsTheSame(
                    oldItem: CourseListItem,
                    newItem: CourseListItem
                ): Boolean = oldItem.isSelected == newItem.isSelected && oldItem.progress == newItem.progress
            }
    }
}
