/*
 * Builds the week strip shown when a training ends. DayStatusMapper turns each date into a
 * DayStatus, and WeekdayAdapter shows a list of these through an AsyncListDiffer, so callers
 * submit lists to differ rather than to the adapter. Each cell shows the short day name in the
 * default locale, with a badge and a light text colour when the day counts as trained.
 * TrainingFinishedFragmentArgs reads the screen's single flag from its Bundle.
 */
package learn.english.lango.presentation.training.training_finished

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import learn.english.lango.R
import learn.english.lango.databinding.ItemWeekdayBinding
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.format.TextStyle
import java.util.Locale

/** A day of the week strip: trained, today (trained now), or not. */
data class DayStatus(val date: LocalDate, val trained: Boolean, val isToday: Boolean)

/** The next day, for the week's sequence. */
object NextDayPredicate : (LocalDate) -> LocalDate? {
    /**
     * Always returns the following day, never null.
     */
    override fun invoke(day: LocalDate): LocalDate = day.plusDays(1)
}

/** A day of this week as the strip shows it; today counts as trained, since this training ends now. */
class DayStatusMapper(private val today: DayOfWeek, private val days: Set<DayOfWeek>, private val todayPairs: Boolean) : (LocalDate) -> DayStatus {
    /**
     * Days match by weekday only. Example: today WEDNESDAY and days {MONDAY}: Monday is trained,
     * Wednesday is trained and today, Tuesday is neither.
     */
    override fun invoke(date: LocalDate) = DayStatus(date, date.dayOfWeek in days || date.dayOfWeek == today, date.dayOfWeek == today)
}

/** The week strip of the training's finish. */
class WeekdayAdapter : RecyclerView.Adapter<WeekdayAdapter.DayHolder>() {
    /**
     * The diff is computed off the main thread; the list it ends with is what getItemCount and
     * onBindViewHolder read.
     */
    val differ = AsyncListDiffer(this, object : DiffUtil.ItemCallback<DayStatus>() {
        // A cell is identified by its date; any change in its flags counts as new content.
        override fun areItemsTheSame(oldItem: DayStatus, newItem: DayStatus) = oldItem.date == newItem.date
        override fun areContentsTheSame(oldItem: DayStatus, newItem: DayStatus) = oldItem == newItem
    })

    class DayHolder(val binding: ItemWeekdayBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount() = differ.currentList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        DayHolder(ItemWeekdayBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: DayHolder, position: Int) {
        val day = differ.currentList[position]
        holder.binding.tvDay.text = day.date.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.getDefault())
        // Selection, text colour and badge all follow trained; background 0 clears the badge of a
        // recycled cell.
        holder.binding.tvDay.isSelected = day.trained
        holder.binding.tvDay.setTextColor(ContextCompat.getColor(holder.itemView.context, if (day.trained) R.color.cell_text_on_state else R.color.cell_text))
        holder.binding.tvDay.setBackgroundResource(if (day.trained) R.drawable.bg_badge else 0)
    }
}

/** Whether the vocabulary holds the words of another training. */
class TrainingFinishedFragmentArgs(val enoughWordsForNextTraining: Boolean) {
    companion object {
        /**
         * A missing key reads as false.
         */
        fun fromBundle(bundle: android.os.Bundle) = TrainingFinishedFragmentArgs(bundle.getBoolean("enoughWordsForNextTraining"))
    }
}
