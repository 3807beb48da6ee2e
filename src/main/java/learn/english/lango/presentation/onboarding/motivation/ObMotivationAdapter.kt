/*
 * Shows the onboarding motivation choices as single-selection cards, each with its status's title
 * and image, and hands the tapped status to the callback. The selected card is marked through its
 * background's activated state, so the selected look depends on how that background reacts to the
 * state. Rows are matched by status and rebound when their selection changes.
 */
package learn.english.lango.presentation.onboarding.motivation

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import core.common.presentation.selection.SelectableItem
import learn.english.lango.databinding.ItemSingleSelectionBinding
import learn.english.lango.domain.entity.LessonStatus

class ObMotivationAdapter(private val onClick: (LessonStatus) -> Unit) :
    ListAdapter<SelectableItem<LessonStatus>, ObMotivationAdapter.ViewHolder>(DIFF) {

    class ViewHolder(val binding: ItemSingleSelectionBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemSingleSelectionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = with(holder.binding) {
        val item = getItem(position)
        /**
         * This is set on every bind, so a recycled card never keeps another row's selection.
         */
        cvBackground.isActivated = item.isSelected
        tvTitle.setText(item.item.titleRes)
        ivImage.setImageResource(item.item.drawableResId)
        root.setOnClickListener { onClick(item.item) }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<SelectableItem<LessonStatus>>() {
            override fun areItemsTheSame(oldItem: SelectableItem<LessonStatus>, newItem: SelectableItem<LessonStatus>) = oldItem.item == newItem.item
            override fun areContentsTheSame(oldItem: SelectableItem<LessonStatus>, newItem: SelectableItem<LessonStatus>) = oldItem == newItem
        }
    }
}
