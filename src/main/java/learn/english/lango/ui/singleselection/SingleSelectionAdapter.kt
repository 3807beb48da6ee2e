/*
 * Shows onboarding options as a list in which a selected row is marked activated and has a bold
 * title. Each bind attaches a new ItemClickListener, which reaches back through the holder to
 * onItemClick. The adapter only reports taps; the caller decides the new selection and submits a
 * new list. The diff callback matches rows by option and treats a row as changed only when its
 * selected flag differs.
 */
package learn.english.lango.ui.singleselection

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import core.common.presentation.selection.SelectableItem
import learn.english.lango.databinding.ItemSingleSelectionBinding
import learn.english.lango.domain.model.onboarding.OnboardingOption

class SingleSelectionAdapter(
    val onItemClick: (OnboardingOption) -> Unit
) : ListAdapter<SelectableItem<OnboardingOption>, SingleSelectionAdapter.ViewHolder>(diffCallback) {

    inner class ViewHolder(
        val binding: ItemSingleSelectionBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        // Lets the click listener reach the adapter that owns this holder
        val adapter: SingleSelectionAdapter
            get() = this@SingleSelectionAdapter
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        with(holder.binding) {
            // Both the activated state and the typeface are set on every bind, in both directions,
            // so a recycled row never keeps the look of a previously selected item.
            cvBackground.isActivated = item.selected
            tvTitle.text = root.context.getString(item.item.titleId)
            ivImage.setImageResource(item.item.imgId)
            tvTitle.typeface =
                if (item.selected) Typeface.DEFAULT_BOLD
                else Typeface.DEFAULT
            // This replaces any listener left on a recycled row, so a tap reports the option bound
            // at this position rather than an earlier one.
            root.setOnClickListener(ItemClickListener(holder, item))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(
            ItemSingleSelectionBinding.inflate(inflater, parent, false)
        )
    }

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<SelectableItem<OnboardingOption>>() {
            override fun areItemsTheSame(
                oldItem: SelectableItem<OnboardingOption>,
                newItem: SelectableItem<OnboardingOption>) = oldItem.item == newItem.item

            // Once two rows match by option, they are rebound only when selected differs. A change
            // to any other field of a matched row would not be redrawn.
            override fun areContentsTheSame(
                oldItem: SelectableItem<OnboardingOption>,
                newItem: SelectableItem<OnboardingOption>
            ) = oldItem.selected == newItem.selected
        }
    }
}
