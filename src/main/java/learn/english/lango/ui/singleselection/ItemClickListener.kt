/*
 * Forwards a tap on a bound row to the owning adapter's onItemClick, passing the option captured
 * when the row was bound.
 */
package learn.english.lango.ui.singleselection

import android.view.View
import core.common.presentation.selection.SelectableItem
import learn.english.lango.domain.model.onboarding.OnboardingOption

class ItemClickListener(
    private val viewHolder: SingleSelectionAdapter.ViewHolder,
    private val item: SelectableItem<OnboardingOption>
) : View.OnClickListener {
    override fun onClick(view: View) {
        viewHolder.adapter.onItemClick(item.item)
    }
}
