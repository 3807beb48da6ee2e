/*
 * Builds the option list for one single-selection onboarding screen and publishes it, with
 * selection flags, through itemsData. The screen picks a fixed option list while the view model is
 * being constructed. updateItemsData then maps those options with selectionDataMapper on
 * Dispatchers.Default, flagging the one that equals selectedItem. Callers set selectedItem and
 * call updateItemsData again to refresh the list.
 */
package learn.english.lango.ui.singleselection

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import core.common.analytics.Analytics
import core.common.presentation.base.BaseViewModel
import core.common.presentation.selection.SelectableItem
import core.common.presentation.selection.SelectionDataMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import learn.english.lango.domain.model.onboarding.OnboardingOption
import learn.english.lango.domain.model.ObScreen
import app.domain.interactors.ObInteractor

@SuppressLint("NullSafeMutableLiveData")
class SingleSelectionViewModel constructor(
    val screen: ObScreen,
    private val selectionDataMapper: SelectionDataMapper,
    val analytics: Analytics,
    getSelectionItems: ObInteractor
): BaseViewModel() {

    val itemsData = MutableLiveData<List<SelectableItem<OnboardingOption>>>()
    /**
     * Null means nothing is chosen, so no option is flagged. Changing this alone does not refresh
     * itemsData.
     */
    var selectedItem: OnboardingOption? = null

    // The options depend on the screen
    private val items = when (screen) {
        // Any other screen throws while the view model is being built.
        ObScreen.FAVORITE_BOOKS -> listOf(
            OnboardingOption.GameOfThrones, OnboardingOption.HarryPotter,
            OnboardingOption.LordOfTheRings, OnboardingOption.NoneOfThese
        )
        ObScreen.FAVORITE_SERIES -> listOf(
            OnboardingOption.Friends, OnboardingOption.BreakingBad,
            OnboardingOption.BigBangTheory, OnboardingOption.NoneOfThese
        )
        ObScreen.FAVORITE_FILMS -> listOf(
            OnboardingOption.JamesBond, OnboardingOption.IndianaJones,
            OnboardingOption.StarWars, OnboardingOption.NoneOfThese
        )
        ObScreen.ENGLISH_DAILY -> listOf(
            OnboardingOption.LessThan20Minutes, OnboardingOption.Around1Hour,
            OnboardingOption.From1To2Hours, OnboardingOption.HaventStartedYet
        )
        ObScreen.VOCABULARY_SIZE -> listOf(
            OnboardingOption.LessThan100, OnboardingOption.From100To200,
            OnboardingOption.From200To500, OnboardingOption.MoreThan500
        )
        // This screen has two options, where the other listed screens have four.
        ObScreen.ENGLISH_ENVIRONMENT -> listOf(
            OnboardingOption.EnvironmentYes, OnboardingOption.EnvironmentNo
        )
        else ->
            throw IllegalArgumentException("There is no single selection items for this ObScreen: ${screen.screenId}")
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order. This block therefore
     * comes after items, and moving it above would risk mapping items before it is set.
     */
    init {
        updateItemsData()
    }

    fun updateItemsData() = launch {
        itemsData.value = withContext(Dispatchers.Default) {
            // Example: on FAVORITE_SERIES with selectedItem = Friends, the predicate is true only
            // for Friends. With selectedItem null, it matches no option.
            selectionDataMapper.map(items) { it == selectedItem }
        }
    }
}
