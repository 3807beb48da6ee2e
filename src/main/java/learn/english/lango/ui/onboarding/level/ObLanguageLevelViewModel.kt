/*
 * Keeps the language level chosen in onboarding and publishes every LanguageLevel with a selection
 * flag. viewState starts with nothing selected; init stores the level and publishes again, marking
 * only the entries equal to it.
 */
package learn.english.lango.ui.onboarding.level

import androidx.lifecycle.MutableLiveData
import core.common.analytics.Analytics
import core.common.presentation.base.BaseViewModel
import core.common.presentation.selection.SelectableItem
import core.common.presentation.selection.SelectionDataMapper
import learn.english.lango.domain.entity.LanguageLevel

class ObLanguageLevelViewModel(val analytics: Analytics, private val selectionDataMapper: SelectionDataMapper) : BaseViewModel() {
    var selectedLevel: LanguageLevel? = null
        private set

    /**
     * selectedLevel is declared above, so it is already null when mapItems runs here.
     */
    val viewState = MutableLiveData(mapItems())

    /** Marks the stored level as the selected one. */
    fun init(level: LanguageLevel) {
        selectedLevel = level
        viewState.value = mapItems()
    }

    private fun mapItems() = selectionDataMapper.map(LanguageLevel.values().toList()) { it == selectedLevel }
}
