package app.onboarding.targetlevel

import androidx.lifecycle.MutableLiveData
import app.domain.interactors.GetTargetLevelsUseCase
import core.common.analytics.Analytics
import core.common.presentation.base.BaseViewModel
import core.common.presentation.selection.SelectableItem
import core.common.presentation.selection.SelectionDataMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import learn.english.lango.domain.model.onboarding.TargetLevel

/**
 * Represents an ViewModel for managing the UI-related data for the target level onboarding step
 */
class TargetLevelViewModel(
    private val selectionDataMapper: SelectionDataMapper,

    val analyticsManager: Analytics, getItems: GetTargetLevelsUseCase
) : BaseViewModel() {

    /**
     * Represents the current selected target level.
     */
    var selectedLevel: TargetLevel? = null

    /**
     * Represents the list of target levels.
     */
    private val levels = TargetLevel.values().toList()

    /**
     * Represents the selectable target level items shown in the list.
     */
    val items: MutableLiveData<List<SelectableItem<TargetLevel>>> = MutableLiveData()

    /**
     * Initializes the TargetLevelViewModel by updating the target level items data.
     */
    init {
        updateItemsData()
    }

    /**
     * Updates the items data for target level.
     */
    fun updateItemsData(): Job {
        return launch {
            // Mapping runs on the Default dispatcher, and the result is posted back in the
            // launching context.
            val selectableItems = withContext(Dispatchers.Default) {
                // The predicate reads selectedLevel at mapping time. After selectedLevel changes,
                // updateItemsData must run again for items to reflect it. At init it is null, so
                // no item starts selected.
                selectionDataMapper.map(levels) { it == selectedLevel }
            }

            items.value = selectableItems
        }
    }
}
