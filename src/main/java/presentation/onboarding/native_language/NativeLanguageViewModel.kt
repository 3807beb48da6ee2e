/*
 * Builds the list of selectable native languages. When the device's current system language is
 * among them, it is preselected and moved to the top. The list is mapped to selectable items on
 * Dispatchers.Default and posted to languagesLiveData. Because selectedLanguage decides which item
 * is flagged, updateItemsData must run again after it changes.
 */
package presentation.onboarding.native_language

import androidx.lifecycle.MutableLiveData
import core.common.analytics.Analytics
import core.common.presentation.base.BaseViewModel
import core.common.presentation.selection.SelectableItem
import core.common.presentation.selection.SelectionDataMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import learn.english.lango.domain.interactors.GetCurrentSystemLanguage
import learn.english.lango.domain.interactors.GetNativeLanguageItems
import learn.english.lango.domain.interactors.SetCurrentSystemLanguage
import learn.english.lango.domain.model.SystemLanguage

class NativeLanguageViewModel(
    private val getCurrentSystemLanguage: GetCurrentSystemLanguage,
    private val setCurrentSystemLanguage: SetCurrentSystemLanguage,
    private val selectionDataMapper: SelectionDataMapper,
    private val analyticsManager: Analytics,
    getItems: GetNativeLanguageItems
) : BaseViewModel() {
    private val languages = getItems().toMutableList()
    var selectedLanguage: SystemLanguage? = null
    val languagesLiveData: MutableLiveData<List<SelectableItem<SystemLanguage>>> = MutableLiveData()

    init {
        val currentLanguage = getCurrentSystemLanguage()
        // Example: [A, B, C] with current C becomes [C, A, B] with C selected. If the current
        // language is absent, the order stays and nothing is selected.
        if (languages.contains(currentLanguage)) {
            selectedLanguage = currentLanguage
            languages.remove(currentLanguage)
            languages.add(0, currentLanguage)
        }
        updateItemsData()
    }
    fun updateItemsData() = launch {
        languagesLiveData.value = withContext(Dispatchers.Default) {
            selectionDataMapper.map(languages) { it == selectedLanguage}
        }
    }
}
