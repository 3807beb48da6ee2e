/*
 * Offers every LessonStatus value as a selectable item, marking the one equal to the stored
 * motivation; the list is built at creation and rebuilt each time updateItems is called after
 * motivation changes.
 */
package learn.english.lango.presentation.onboarding.motivation

import androidx.lifecycle.MutableLiveData
import core.common.analytics.Analytics
import core.common.presentation.base.BaseViewModel
import core.common.presentation.selection.SelectableItem
import core.common.presentation.selection.SelectionDataMapper
import learn.english.lango.domain.entity.LessonStatus

/** Why the user studies: the motivations, the stored one selected. */
class ObMotivationViewModel(val analyticsManager: Analytics, private val selectionDataMapper: SelectionDataMapper) : BaseViewModel() {
    /**
     * Null leaves every item unselected.
     */
    var motivation: LessonStatus? = null

    val itemsLiveData = MutableLiveData<List<SelectableItem<LessonStatus>>>()

    init {
        updateItems()
    }

    fun updateItems() {
        itemsLiveData.value = selectionDataMapper.map(LessonStatus.values().toList()) { it == motivation }
    }
}
