/*
 * Loads the options for one onboarding screen and exposes them as selectable items for the list.
 * Each item's flag comes from ContainsSelectionFunction over selectedItems, evaluated once in
 * init. Nothing here remaps afterwards, so adding to selectedItems later does not by itself update
 * itemsLiveData.
 */
package presentation.onboarding.multiple_selection

import androidx.lifecycle.MutableLiveData
import core.common.analytics.Analytics
import core.common.presentation.base.BaseViewModel
import core.common.presentation.selection.SelectableItem
import core.common.presentation.selection.SelectionDataMapper
import learn.english.lango.domain.model.onboarding.OnboardingOption
import learn.english.lango.domain.interactors.GetObMultipleSelectionItemsByScreen
import learn.english.lango.domain.model.ObScreen

class MultipleSelectionViewModel(
    val screen: ObScreen,
    val selectionDataMapper: SelectionDataMapper,
    val analyticsManager: Analytics,
    getObMultipleSelectionItemsByScreen: GetObMultipleSelectionItemsByScreen
) : BaseViewModel() {
    val items = getObMultipleSelectionItemsByScreen(screen)
    val selectedItems = mutableSetOf<OnboardingOption>()
    val itemsLiveData = MutableLiveData<List<SelectableItem<OnboardingOption>>>()

    init {
        itemsLiveData.value = selectionDataMapper.map(
            items,
            ContainsSelectionFunction(selectedItems)
        )
    }
}
