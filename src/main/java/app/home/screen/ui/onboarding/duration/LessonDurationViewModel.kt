/*
 * Builds the selectable lesson lengths for onboarding and remembers the chosen one.
 */
package app.home.screen.ui.onboarding.duration

import androidx.lifecycle.MutableLiveData
import core.common.analytics.Analytics
import core.common.presentation.base.BaseViewModel
import core.common.presentation.selection.SelectableItem
import core.common.presentation.selection.SelectionDataMapper
import org.threeten.bp.Duration

/** The lesson lengths offered, 5 to 60 minutes, the stored one selected. */
class LessonDurationViewModel(val analytics: Analytics, private val selectionDataMapper: SelectionDataMapper) : BaseViewModel() {
    /**
     * 5, 10, …, 60: twelve values.
     */
    private val durations = (5..60 step 5).map { Duration.ofMinutes(it.toLong()) }

    var selectedDuration: Duration? = null
        private set

    val items = MutableLiveData<List<SelectableItem<Duration>>>()

    fun setSelectedDuration(duration: Duration) {
        selectedDuration = duration
        // The whole list is rebuilt and posted on each call. A duration not in the list, e.g. 7
        // minutes, makes the predicate false for every item.
        items.value = selectionDataMapper.map(durations) { it == duration }
    }
}
