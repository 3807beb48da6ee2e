/*
 * Keeps the lesson days chosen in onboarding and turns them into one selectable item per weekday
 * for the list; onContinueClick reports the same days.
 */
package learn.english.lango.presentation.onboarding.lesson_weekdays

import androidx.lifecycle.MutableLiveData
import core.common.analytics.Analytics
import core.common.presentation.base.BaseViewModel
import core.common.presentation.selection.SelectableItem
import core.common.presentation.selection.SelectionDataMapper
import org.threeten.bp.DayOfWeek

/** The days of the week, the user's lesson days selected. */
class LessonWeekdaysViewModel(val analytics: Analytics, private val selectionDataMapper: SelectionDataMapper) : BaseViewModel() {
    private var selectedDays = emptyList<DayOfWeek>()

    val weekdays = MutableLiveData<List<SelectableItem<DayOfWeek>>>()

    fun setSelectedDays(days: List<DayOfWeek>) {
        selectedDays = days
        // Every call rebuilds all seven items in DayOfWeek order, Monday first. For example,
        // [FRIDAY] gives seven items with only the fifth selected.
        weekdays.value = selectionDataMapper.map(DayOfWeek.values().toList(), days::contains)
    }

    /**
     * Days are logged in the order they were set, as lowercase names such as monday.
     */
    fun onContinueClick() = analytics.logEvent("ob_lesson_weekdays_click", mapOf("weekdays" to selectedDays.map { it.name.lowercase() }))
}
