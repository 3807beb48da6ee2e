/*
 * Binds a lesson's sections to rows showing a title localized to the context's current language
 * and a formatted count of its exercises. updateSections swaps the list and rebinds every row, and
 * taps go to the optional onSectionClick callback.
 */
package learn.english.lango.presentation.courses.lesson_preview

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import learn.english.lango.R
import learn.english.lango.databinding.ItemLessonSectionBinding
import learn.english.lango.domain.model.courses.LessonSection
import learn.english.lango.utils.extensions.currentLanguage
import learn.english.lango.utils.extensions.inflate
import learn.english.lango.utils.extensions.localized

/** The lesson's sections with their exercise counts; a tap reports the section's id and place when clicks are on. */
class SectionsAdapter : RecyclerView.Adapter<SectionsAdapter.SectionViewHolder>() {
    var onSectionClick: ((sectionId: Int, sectionIndex: Int) -> Unit)? = null
    private var sections = emptyList<LessonSection>()

    class SectionViewHolder(val binding: ItemLessonSectionBinding) : RecyclerView.ViewHolder(binding.root)

    fun updateSections(sections: List<LessonSection>) {
        this.sections = sections
        notifyDataSetChanged()
    }

    override fun getItemCount() = sections.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SectionViewHolder(ItemLessonSectionBinding.bind(parent.inflate(R.layout.item_lesson_section)))

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        val section = sections[position]
        with(holder.binding) {
            tvTitle.text = section.titles.localized(root.context.currentLanguage())
            tvCount.text = root.resources.getString(R.string.lesson_section_exercises, section.exercises.size)
            // The position captured at bind time is reported as the index. Every list change calls
            // notifyDataSetChanged, so rows are rebound and the index follows. With no callback
            // set, the tap does nothing.
            root.setOnClickListener { onSectionClick?.invoke(section.id, position) }
        }
    }
}
