/*
 * Lets the appearance screen show and change the stored mode. The view model exposes the
 * preference as LiveData and writes a new mode after logging it, while two helpers bound to the
 * fragment handle the back arrow and taps on a mode.
 */
package learn.english.lango.presentation.home.settings.appearance

import android.view.View
import androidx.lifecycle.asLiveData
import androidx.navigation.fragment.findNavController
import app.prefs.PrefsDataSource
import core.common.analytics.Analytics
import core.common.presentation.base.BaseViewModel
import learn.english.lango.domain.model.AppearanceMode

/** The appearance the user chose (light, dark, as the system), kept in the preferences; the app applies it (App). */
class AppearanceSettingsViewModel(private val prefs: PrefsDataSource, private val analytics: Analytics) : BaseViewModel() {
    val selectedMode = prefs.observeAppearanceMode().asLiveData()

    fun selectMode(mode: AppearanceMode) {
        // The event is logged before the write, so it is recorded even if writing the preference
        // fails.
        analytics.logEvent("t_sets_appearance_click", mapOf("mode" to mode.analyticsName))
        prefs.setAppearanceMode(mode)
    }
}

/** Back from the appearance settings. */
class BackClickListener(private val fragment: AppearanceSettingsFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.findNavController().navigateUp()
    }
}

/** A tapped mode is shown chosen and chosen. */
class ModeClickCollector(private val fragment: AppearanceSettingsFragment) {
    fun collect(view: View) {
        // getValue throws if the view's id is missing from modeByViewId, so this must only be
        // attached to mode views. The fragment marks the mode itself before the new preference
        // comes back through selectedMode.
        val mode = fragment.modeByViewId.getValue(view.id)
        fragment.setSelectedMode(mode)
        fragment.viewModel.selectMode(mode)
    }
}
