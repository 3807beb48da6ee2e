/*
 * Lists the LanguageLevel entries as single-selection rows and reports the tapped level through
 * onClick, without keeping a selection of its own. The view model decides which row is marked, and
 * updateItems swaps the whole list and redraws every row.
 */
package learn.english.lango.ui.onboarding.level

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import core.common.presentation.selection.SelectableItem
import learn.english.lango.databinding.ItemSingleSelectionBinding
import learn.english.lango.domain.entity.LanguageLevel

class LanguageLevelAdapter(private val onClick: (LanguageLevel) -> Unit) : RecyclerView.Adapter<LanguageLevelAdapter.ViewHolder>() {
    private var items = emptyList<SelectableItem<LanguageLevel>>()

    class ViewHolder(val binding: ItemSingleSelectionBinding) : RecyclerView.ViewHolder(binding.root)

    fun updateItems(items: List<SelectableItem<LanguageLevel>>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemSingleSelectionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = with(holder.binding) {
        val item = items[position]
        // The activated background marks the selected row; the image is always hidden.
        cvBackground.isActivated = item.isSelected
        tvTitle.setText(item.item.titleRes)
        ivImage.isVisible = false
        // Passes the level itself, so the callback never depends on the row position.
        root.setOnClickListener { onClick(item.item) }
    }
}
