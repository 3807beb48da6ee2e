/*
 * Shows the lesson lengths as a list of minute labels, with the selected one in bold, and reports
 * taps by adapter position. ListAdapter diffs each submitted list in the background.
 */
package app.home.screen.ui.onboarding.duration

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import core.common.presentation.selection.SelectableItem
import learn.english.lango.databinding.ItemDurationBinding
import org.threeten.bp.Duration

/** The wheel of lesson lengths in minutes; a tap reports the item's position. */
class DurationAdapter(private val onClick: (Int) -> Unit) : ListAdapter<SelectableItem<Duration>, DurationAdapter.ViewHolder>(DIFF) {
    class ViewHolder(val binding: ItemDurationBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemDurationBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = with(holder.binding) {
        val item = getItem(position)
        /**
         * Whole minutes of the Duration; e.g. 15 minutes shows as 15.
         */
        tvMinutes.text = item.item.toMinutes().toString()
        tvMinutes.typeface = if (item.isSelected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        /**
         * The position is read at tap time, so it follows moves. It is NO_POSITION (-1) if the
         * holder is no longer bound.
         */
        root.setOnClickListener { onClick(holder.bindingAdapterPosition) }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<SelectableItem<Duration>>() {
            // Items match by their Duration, so a change of selection rebinds the same row instead
            // of replacing it.
            override fun areItemsTheSame(oldItem: SelectableItem<Duration>, newItem: SelectableItem<Duration>) = oldItem.item == newItem.item
            override fun areContentsTheSame(oldItem: SelectableItem<Duration>, newItem: SelectableItem<Duration>) = oldItem == newItem
        }
    }
}
