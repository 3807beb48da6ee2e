/*
 * Shows onboarding options as RecyclerView rows with a toggle, a title and an image, each bound
 * from a SelectableItem that pairs an option with its selected flag. Submitted lists are diffed by
 * option and by selected flag, so a changed selection rebinds only the rows whose flag flipped. A
 * click only hands the option to the caller's callback. The adapter never changes selection
 * itself, so a new state shows only after a fresh list is submitted.
 */
package presentation.onboarding.multiple_selection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import core.common.presentation.selection.SelectableItem
import learn.english.lango.databinding.ItemObMultipleSelectionBinding
import learn.english.lango.domain.model.onboarding.OnboardingOption
import learn.english.lango.utils.extensions.dp

class MultipleSelectionAdapter(
    private val allowMultiple: Boolean,
    private val onItemClick: (OnboardingOption) -> Unit
) : ListAdapter<SelectableItem<OnboardingOption>, MultipleSelectionViewHolder>(diffCallback) {

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<SelectableItem<OnboardingOption>>() {
            override fun areItemsTheSame(
                oldItem: SelectableItem<OnboardingOption>, newItem: SelectableItem<OnboardingOption>
            ): Boolean {
                // Rows are matched by option alone, so the same option with a flipped flag counts
                // as one changed item rather than a removal plus an insertion.
                return oldItem.value == newItem.value
            }

            override fun areContentsTheSame(
                oldItem: SelectableItem<OnboardingOption>, newItem: SelectableItem<OnboardingOption>
            ): Boolean {
                // DiffUtil calls this only for items whose values already matched, so the selected
                // flag is all that can differ.
                return oldItem.isSelected == newItem.isSelected
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultipleSelectionViewHolder {
        val binding = ItemObMultipleSelectionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MultipleSelectionViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MultipleSelectionViewHolder, position: Int) {
        val item = getItem(position)
        with(holder.binding) {
            toggle.isChecked = item.isSelected
            tvTitle.text = root.context.getString(item.value.titleId)
            ivImage.setImageResource(item.value.imgId)
            // Images get a 2dp elevation only in multi-select mode and lie flat otherwise.
            ivImage.elevation = if (allowMultiple) 2F.dp else 0F
            // A new listener is set on each bind so a click reports the item currently bound to
            // this recycled row.
            root.setOnClickListener(SelectionClickListener(holder, item))
        }
    }

    inner class SelectionClickListener(
        private val holder: MultipleSelectionViewHolder,
        private val item: SelectableItem<OnboardingOption>,
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            onItemClick(item.value)
        }
    }
}

class MultipleSelectionViewHolder(val binding: ItemObMultipleSelectionBinding) : RecyclerView.ViewHolder(binding.root)
