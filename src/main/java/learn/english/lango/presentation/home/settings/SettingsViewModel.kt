/*
 * Builds the settings tab's state from the user flow and three preference flows. Whenever any of
 * them emits, the row list is rebuilt and pushed out as LiveData, and the signed-out banner
 * follows whether the user is null. Toggling vibration reads the stored value once and writes its
 * opposite. Logout runs the interactor under the progress indicator and then fires the one-shot
 * navigateToMain event. The extension at the end maps each appearance mode to the string resource
 * its row shows.
 */
package learn.english.lango.presentation.home.settings

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import app.domain.interactors.LogoutUserInteractor
import app.domain.interactors.UserFlowProvider
import app.prefs.PrefsDataSource
import app.settings.model.Appearance
import app.settings.model.ArticleThemesSetting
import app.settings.model.BookGenresSetting
import app.settings.model.LogoutItem
import app.settings.model.VibrationStateItem
import core.common.analytics.Analytics
import core.common.presentation.base.BaseViewModel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import learn.english.lango.R
import learn.english.lango.domain.model.AppearanceMode
import learn.english.lango.presentation.home.courses.sharedViewModel
import learn.english.lango.presentation.home.navigation.HomeAction
import learn.english.lango.presentation.home.settings.model.LanguageItem
import learn.english.lango.presentation.home.settings.model.NavigationItem
import learn.english.lango.presentation.home.settings.model.ProfileItem
import lib.core.presentation.livedata.SingleLiveEvent

/** The settings tab: the account (or the banner that asks for one), the user's fields, language, appearance, vibration, legal, logout. */
class SettingsViewModel(
    userFlowProvider: UserFlowProvider,
    private val prefs: PrefsDataSource,
    val analytics: Analytics,
    private val logoutUser: LogoutUserInteractor
) : BaseViewModel() {
    /**
     * The flow is obtained once and feeds both the banner and the row list; null means no
     * signed-in user.
     */
    private val user = userFlowProvider()

    val navigateToMain = SingleLiveEvent<Unit>()
    override val loading = MutableLiveData(false)
    val isLoading get() = loading
    val isBannerVisible = user.map { it == null }.asLiveData()

    /**
     * combine waits until each of the four flows has emitted once, then rebuilds on any later
     * emission. For example, when signed out the profile and logout entries are null, so
     * listOfNotNull drops them and six rows remain.
     */
    val settingsItems = combine(
        user, prefs.observeSystemLanguage(), prefs.observeAppearanceMode(), prefs.observeVibrationEnabled()
    ) { user, language, appearance, vibration ->
        listOfNotNull(
            user?.let { ProfileItem(it.email) },
            BookGenresSetting(),
            ArticleThemesSetting(),
            LanguageItem(language),
            Appearance(appearance.titleRes),
            VibrationStateItem(vibration),
            NavigationItem(HomeAction.LegalSettingsEvent, R.string.settings_legal),
            LogoutItem.takeIf { user != null }
        )
    }.asLiveData()

    /**
     * first() reads the stored value at the moment of the tap instead of keeping a copy, so the
     * write is always the inverse of what is stored right then.
     */
    fun toggleVibration() = launch { prefs.setVibrationEnabled(!prefs.observeVibrationEnabled().first()) }

    /** The user is cleared, then the app starts again. */
    fun logout() = launch(showProgress = true) {
        // navigateToMain is set only after logoutUser returns; if logoutUser throws, the next line
        // never runs and no event is sent.
        logoutUser()
        navigateToMain.value = Unit
    }
}

/** The appearance's name, as its choice shows it. */
private val AppearanceMode.titleRes
    get() = when (this) {
        // The when is used as a value, so it must cover every mode; adding a mode to
        // AppearanceMode stops this from compiling until the mode gets a title.
        AppearanceMode.LIGHT -> R.string.appearance_light
        AppearanceMode.DARK -> R.string.appearance_dark
        AppearanceMode.SYSTEM -> R.string.appearance_system
    }

/** Where the settings hand their actions: the home's. */
internal fun Fragment.actions() = sharedViewModel
