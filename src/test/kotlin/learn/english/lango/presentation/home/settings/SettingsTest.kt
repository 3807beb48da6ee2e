package learn.english.lango.presentation.home.settings

import android.os.Looper
import learn.english.lango.StandInTest
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import learn.english.lango.presentation.home.settings.model.UserField
import java.time.Duration
import learn.english.lango.R
import learn.english.lango.idleUntil
import learn.english.lango.launchHome
import learn.english.lango.presentation.home.HomeFragment
import learn.english.lango.presentation.home.navigation.HomeAction
import learn.english.lango.rootNav
import learn.english.lango.shownFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The settings screens, opened by the home's actions as the settings tab's items post them. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : StandInTest() {

    @After override fun closeApp() {
        try { super.closeApp() } finally { AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) }
    }

    private fun click(id: Int) {
        app.onActivity { app.shownFragment().requireView().findViewById<View>(id)!!.performClick() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
    }

    @Test fun aChosenAppearanceIsStoredAppliedAndShownChosenOnReturn() {
        app = launchHome()
        app.onActivity { (app.shownFragment() as HomeFragment).viewModel.postAction(HomeAction.AppearanceSettingsEvent) }
        idleUntil { app.rootNav.currentDestination!!.id == R.id.appearanceSettings }
        click(R.id.modeDark)
        idleUntil { AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES }
        assertEquals("DARK", app.run { var mode: String? = null; onActivity { mode = it.getSharedPreferences(PREFS, 0).all.values.firstOrNull { v -> v == "DARK" } as String? }; mode })
        click(R.id.ivArrowBack)
        idleUntil { app.rootNav.currentDestination!!.id == R.id.home }
    }

    @Test fun aUserFieldShowsItsOptionsWithTheUsersAndKeepsTheChoiceOnTheWayBack() {
        backend.interests[""] = mutableSetOf(2, 101)
        app = launchHome()
        app.onActivity { (app.shownFragment() as HomeFragment).viewModel.postAction(HomeAction.UserFieldEvent(UserField.BookGenres)) }
        idleUntil { app.rootNav.currentDestination!!.id == R.id.userField && options().childCount == 6 }
        assertEquals(listOf("Detective"), (0 until 6).map { options().getChildAt(it) }.filter { it.findViewById<View>(R.id.ivCheck)!!.isShown }
            .map { it.findViewById<TextView>(R.id.tvTitle)!!.text.toString() })
        app.onActivity { options().getChildAt(0).performClick(); options().getChildAt(1).performClick() }
        click(R.id.ivArrowBack)
        idleUntil { app.rootNav.currentDestination!!.id == R.id.home }
        assertEquals(setOf(1, 101), backend.interests.getValue(""))
    }

    private fun options() = app.shownFragment().requireView().findViewById<RecyclerView>(R.id.rvOptions)!!

    private companion object {
        const val PREFS = "engular_preferences"
    }
}
