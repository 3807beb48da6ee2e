/*
 * Shows summary items with a checkbox each. Taps on the row or the checkbox go to onItemClick, and
 * taps on the text go to onWordClick, for the listener to act on.
 */
package learn.english.lango.presentation.courses.summary

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import exercise.items.ExerciseItem
import learn.english.lango.R
import learn.english.lango.databinding.ItemSummaryWordBinding
import learn.english.lango.utils.extensions.inflate

/** The lesson's words and phrases with their ticks: a tap on the row ticks, a tap on the text reads it. */
class WordAdapter(private val listener: Listener) : ListAdapter<ExerciseItem, WordAdapter.WordViewHolder>(object : DiffUtil.ItemCallback<ExerciseItem>() {
    /**
     * Identity uses the items' whole equals, so any change that equals sees makes DiffUtil treat
     * the row as a new item. The contents check then compares only the ticks.
     */
    override fun areItemsTheSame(oldItem: ExerciseItem, newItem: ExerciseItem) = oldItem == newItem
    override fun areContentsTheSame(oldItem: ExerciseItem, newItem: ExerciseItem) = oldItem.isChecked == newItem.isChecked
}) {
    interface Listener {
        fun onItemClick(item: ExerciseItem)
        fun onWordClick(text: String)
    }

    class WordViewHolder(val binding: ItemSummaryWordBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = WordViewHolder(ItemSummaryWordBinding.bind(parent.inflate(R.layout.item_summary_word)))

    override fun onBindViewHolder(holder: WordViewHolder, position: Int) {
        val item = getItem(position)
        with(holder.binding) {
            tvText.text = item.text
            cbChecked.isChecked = item.isChecked
            // A disabled checkbox takes no taps, but the row's own listener still fires.
            cbChecked.isEnabled = item.canBeChecked
            root.setOnClickListener { listener.onItemClick(item) }
            cbChecked.setOnClickListener { listener.onItemClick(item) }
            tvText.setOnClickListener { listener.onWordClick(item.text) }
        }
    }
}
