package learn.english.lango.ui.singleselection

import android.view.View
import core.common.presentation.selection.SelectableItem
import d.a.a.g0.c.d1.onboarding.OnboardingOption

/**
 * Captures the item at bind time and reaches the callback through the holder's owning adapter.
 */
class ItemClickListener(
    private val viewHolder: SingleSelectionAdapter.ViewHolder,
    private val item: SelectableItem<OnboardingOption>
) : View.OnClickListener {
    override fun onClick(view: View) {
        viewHolder.adapter.onItemClick(item.item)
    }
}
