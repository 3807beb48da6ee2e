package app.onboarding.targetlevel

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import learn.english.lango.databinding.TargetLevelItemBinding
import core.common.presentation.selection.SelectableItem
import learn.english.lango.domain.model.onboarding.TargetLevel

/**
 * An adapter for displaying a list of [TargetLevel] items in a RecyclerView.
 *
 * @param onItemClick The click listener for the items.
 */
class TargetLevelAdapter(
    private val onItemClick: (TargetLevel) -> Unit
) : ListAdapter<SelectableItem<TargetLevel>, TargetLevelAdapter.TargetLevelViewHolder>(
    DIFF_CALLBACK
) {

    /**
     * ViewHolder for the target level item view.
     *
     * @param binding The view binding for the item view.
     */

    inner class TargetLevelViewHolder(
        val binding: TargetLevelItemBinding
    ) : RecyclerView.ViewHolder(binding.root)

    /**
     * A DiffUtil.ItemCallback implementation for comparing SelectableItem<TargetLevel> objects.
     */
    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<SelectableItem<TargetLevel>>() {

            override fun areItemsTheSame(
                oldItem: SelectableItem<TargetLevel>, newItem: SelectableItem<TargetLevel>
            ): Boolean {
                // Rows are matched by the wrapped level alone, so toggling selection updates a row
                // in place instead of replacing it.
                return oldItem.item == newItem.item
            }

            override fun areContentsTheSame(
                oldItem: SelectableItem<TargetLevel>, newItem: SelectableItem<TargetLevel>
            ): Boolean {
                // Only selection is compared. Title, subtitle and image come from the level, which
                // areItemsTheSame has already matched, so they cannot differ here.
                return oldItem.isSelected == newItem.isSelected
            }
        }
    }

    /**
     * Binds the data for a target level item to the corresponding ViewHolder.
     *
     * @param holder The ViewHolder for the target level item.
     * @param position The position of the target level item in the list.
     */
    override fun onBindViewHolder(holder: TargetLevelViewHolder, position: Int) {
        val item = getItem(position)
        with(holder.binding) {
            // Activated state marks the selected row; it is set on every bind so a recycled view
            // drops the previous row's state.
            cvBackground.isActivated = item.isSelected
            tvTitle.text = holder.itemView.context.getString(item.item.titleRes)
            tvSubtitle.text = holder.itemView.context.getString(item.item.subtitleRes)
            ivImage.setImageResource(item.item.drawableRes)
            // The listener is replaced on each bind so a recycled view reports the level it
            // currently shows.
            holder.itemView.setOnClickListener { onItemClick(item.item) }
        }
    }

    /**
     * Creates a [TargetLevelViewHolder] for a target level item view.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): TargetLevelViewHolder {
        val binding = TargetLevelItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return TargetLevelViewHolder(binding)
    }
}
