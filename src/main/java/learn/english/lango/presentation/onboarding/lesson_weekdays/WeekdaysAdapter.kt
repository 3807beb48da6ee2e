/*
 * Binds one DayView per day with its short localized name and selection, and reports taps through
 * onItemClick, which may be unset. Each holder remembers the item it last showed, so a rebind can
 * tell a selection change on the same day from a fresh bind.
 */
package learn.english.lango.presentation.onboarding.lesson_weekdays

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import core.common.presentation.selection.SelectableItem
import learn.english.lango.utils.widgets.DayView
import org.threeten.bp.DayOfWeek
import org.threeten.bp.format.TextStyle
import java.util.Locale

/** The days of the week in a row; a tap reports the day. A day's selection animates when it changes. */
class WeekdaysAdapter : ListAdapter<SelectableItem<DayOfWeek>, WeekdaysAdapter.ViewHolder>(DIFF) {
    var onItemClick: ((DayOfWeek) -> Unit)? = null

    class ViewHolder(val dayView: DayView) : RecyclerView.ViewHolder(dayView) {
        /**
         * The last item bound to this holder; null before the first bind.
         */
        var shown: SelectableItem<DayOfWeek>? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(DayView(parent.context, null))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.dayView.weekdayTitle = item.item.getDisplayName(TextStyle.SHORT, Locale.getDefault())
        // The animation runs only when the same day flips to selected. For example, Monday bound
        // unselected and then selected animates; a recycled holder showing another day, or a
        // deselection, updates without animation.
        val changed = holder.shown?.item == item.item && holder.shown?.isSelected != item.isSelected
        holder.dayView.updateSelection(item.isSelected, animated = changed && item.isSelected)
        holder.shown = item
        holder.dayView.setOnClickListener { onItemClick?.invoke(item.item) }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<SelectableItem<DayOfWeek>>() {
            override fun areItemsTheSame(oldItem: SelectableItem<DayOfWeek>, newItem: SelectableItem<DayOfWeek>) = oldItem.item == newItem.item
            override fun areContentsTheSame(oldItem: SelectableItem<DayOfWeek>, newItem: SelectableItem<DayOfWeek>) = oldItem == newItem
        }
    }
}
