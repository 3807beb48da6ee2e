/*
 * Exercises the settings tab and the screens it opens under Robolectric against the test backend:
 * appearance, user interests, vibration, legal, sign-in, a stored session, logout and account
 * deletion. Rows are found by title in the tab's rvSettings after the bottom navigation switches
 * to settings. Each tap runs on the main thread, followed by a second of looper time. Checks read
 * the root navigation destination, the shared preferences under PREFS, the backend's accounts and
 * interests, and WorkManager's records of unique work. The logout and deletion tests first call
 * signInFromSettings, which launches the app itself.
 */
package learn.english.lango.presentation.home.settings

import android.os.Looper
import learn.english.lango.StandInTest
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import learn.english.lango.R
import learn.english.lango.idleUntil
import learn.english.lango.launchHome
import learn.english.lango.resetWorkManager
import learn.english.lango.validateNetwork
import androidx.test.core.app.ActivityScenario
import learn.english.lango.rootNav
import learn.english.lango.shownFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.CompoundButton
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import learn.english.lango.presentation.common.dialog.LogoutConfirmDialog
import learn.english.lango.presentation.main.MainActivity
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.app.AlertDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** The settings screens, opened by the home's actions as the settings tab's items post them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class SettingsTest : StandInTest() {

    @After override fun closeApp() {
        // Resets the process-wide night mode even if closing fails, so a dark mode applied in one
        // test does not carry into the next.
        try { super.closeApp() } finally { AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) }
    }

    /**
     * Finds the view by id in the shown fragment at click time, unlike tap, which takes a view
     * already found.
     */
    private fun click(id: Int) {
        app.onActivity { app.shownFragment().requireView().findViewById<View>(id)!!.performClick() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
    }

    @Test fun aChosenAppearanceIsStoredAppliedAndShownChosenOnReturn() {
        app = launchHome()
        tap(row("Appearance"))
        idleUntil { app.rootNav.currentDestination!!.id == R.id.appearanceSettings }
        click(R.id.modeDark)
        idleUntil { AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES }
        // No preference key is assumed: any stored value equal to DARK counts. It is read on the
        // main thread into a local that run then returns.
        assertEquals("DARK", app.run { var mode: String? = null; onActivity { mode = it.getSharedPreferences(PREFS, 0).all.values.firstOrNull { v -> v == "DARK" } as String? }; mode })
        click(R.id.ivArrowBack)
        idleUntil { app.rootNav.currentDestination!!.id == R.id.home }
        // Back on home, the Appearance row's value must come to read Dark.
        idleUntil { row("Appearance").findViewById<TextView>(R.id.tvValue)!!.text == "Dark" }
    }

    @Test fun aUserFieldShowsItsOptionsWithTheUsersAndKeepsTheChoiceOnTheWayBack() {
        backend.interests[""] = mutableSetOf(2, 101)
        app = launchHome()
        tap(row("Book genres"))
        // Waits for the userField screen and its six laid-out options. The check icon visible on
        // Detective alone reflects the interests stored before launch.
        idleUntil { app.rootNav.currentDestination!!.id == R.id.userField && options().childCount == 6 }
        assertEquals(listOf("Detective"), (0 until 6).map { options().getChildAt(it) }.filter { it.findViewById<View>(R.id.ivCheck)!!.isShown }
            .map { it.findViewById<TextView>(R.id.tvTitle)!!.text.toString() })
        // Both taps run in one main-thread block. Starting from 2 and 101, the backend holds 1 and
        // 101 once back is pressed: one tap added 1, the other dropped 2, and 101 was kept.
        app.onActivity { options().getChildAt(0).performClick(); options().getChildAt(1).performClick() }
        click(R.id.ivArrowBack)
        idleUntil { app.rootNav.currentDestination!!.id == R.id.home }
        assertEquals(setOf(1, 101), backend.interests.getValue(""))
    }

    private fun settingsTab(): androidx.fragment.app.Fragment {
        app.onActivity { it.findViewById<BottomNavigationView>(R.id.bottomNavigation)!!.selectedItemId = R.id.settings }
        // shownFragment can throw while the tab is switching, so a failure counts as not shown
        // yet.
        idleUntil { runCatching { app.shownFragment(R.id.navHostContainerHome) is SettingsFragment }.getOrDefault(false) }
        return app.shownFragment(R.id.navHostContainerHome)
    }

    /**
     * Fetches the tab again on each call, so rows always come from the currently shown settings
     * list; only laid-out rows are returned.
     */
    private fun rows(): List<View> = settingsTab().requireView().findViewById<RecyclerView>(R.id.rvSettings)!!.let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
    /**
     * Throws if no laid-out row has that title, so it is only called once the list has loaded.
     */
    private fun row(title: String) = rows().first { it.findViewById<TextView>(R.id.tvTitle)!!.text == title }
    private fun prefs() = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences(PREFS, 0)

    /** Signs in from the settings' banner, as a user without an account does; the settings show the account. */
    private fun signInFromSettings() {
        // The account is registered on the backend before launch, because the form below signs in
        // with the same email and password.
        account("anna@example.com", "secret12")
        app = launchHome()
        tap(settingsTab().requireView().findViewById(R.id.btnLogin)!!)
        idleUntil { app.rootNav.currentDestination!!.id == R.id.signIn }
        // Both fields are filled on the main thread before the sign-in tap.
        app.onActivity {
            val form = app.shownFragment().requireView()
            form.findViewById<View>(R.id.fieldEmail)!!.findViewById<EditText>(R.id.etField)!!.setText("anna@example.com")
            form.findViewById<View>(R.id.fieldPassword)!!.findViewById<EditText>(R.id.etField)!!.setText("secret12")
        }
        tap(app.shownFragment().requireView().findViewById(R.id.btnSignIn)!!)
        idleUntil { app.rootNav.currentDestination!!.id == R.id.home }
        // Sign-in counts as complete only when the settings rows list the account's email.
        idleUntil { rows().any { it.findViewById<TextView>(R.id.tvTitle)!!.text == "anna@example.com" } }
    }

    private fun tap(view: View) {
        app.onActivity { view.performClick() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
    }

    /**
     * Null until a dialog is added under logout_confirm_dlg, so callers poll it.
     */
    private fun logoutDialog() = settingsTab().parentFragmentManager.findFragmentByTag("logout_confirm_dlg") as LogoutConfirmDialog?

    /** The app started again from its start, in a new task. */
    private fun restarted() = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity?.let {
        // Infix and binds tighter than !=, so this tests the masked flag. nextStartedActivity
        // removes the intent it returns, so each call looks at a later start.
        it.component!!.className == MainActivity::class.java.name && it.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0
    } == true

    @Test fun theSettingsTabShowsItsRowsStoresVibrationAndOpensTheLegalSettings() {
        app = launchHome()
        // Signed out, the list has exactly these six rows in this order, and the sign-in banner
        // shows.
        assertEquals(listOf("Book genres", "Article themes", "Language", "Appearance", "Vibration", "Legal"), rows().map { it.findViewById<TextView>(R.id.tvTitle)!!.text.toString() })
        assertTrue(settingsTab().requireView().findViewById<View>(R.id.banner)!!.isShown)
        tap(row("Vibration"))
        // Vibration reads as off by default here, so the condition holds only after the tap is
        // stored and the switch shows it checked.
        idleUntil { prefs().getBoolean("is_vibration_enabled", false) && row("Vibration").findViewById<CompoundButton>(R.id.switchValue)!!.isChecked }
        tap(row("Legal"))
        idleUntil { app.rootNav.currentDestination!!.id == R.id.legalSettings }
    }

    @Test fun aSessionStoredOnTheDeviceOpensHomeWithItsAccountAtTheStart() {
        account("anna@example.com", "secret12")
        prefs().edit().putString("auth_token", "t1").commit()
        // also runs resetWorkManager and validateNetwork before launch receives the class, so both
        // take effect before MainActivity starts.
        app = ActivityScenario.launch(MainActivity::class.java.also { resetWorkManager(); validateNetwork() })
        idleUntil { app.rootNav.currentDestination!!.id == R.id.home }
        // With a token already stored, the app reaches home by itself and shows the account's
        // email and a Log out row without signing in.
        idleUntil { rows().any { it.findViewById<TextView>(R.id.tvTitle)!!.text == "anna@example.com" } }
        assertTrue(rows().any { it.findViewById<TextView>(R.id.tvTitle)!!.text == "Log out" })
    }

    @Test fun logoutAfterItsConfirmationClearsTheSessionStartsTheSyncsAndRestartsTheApp() {
        signInFromSettings()
        // Sign-in must have stored t1 as the token; logout is judged by its removal.
        assertEquals("t1", prefs().getString("auth_token", null))
        tap(row("Log out"))
        idleUntil { logoutDialog() != null }
        tap(logoutDialog()!!.requireView().findViewById(R.id.btnPositive)!!)
        // Once logout is confirmed, MainActivity must start again in a cleared task before the
        // token is checked.
        idleUntil { restarted() }
        assertNull(prefs().getString("auth_token", null))
        val syncs = listOf("sync_user", "sync_wods", "sync_vocabulary", "sync_tags", "analytics_user_properties")
        // single throws unless exactly one record exists for each unique name, so each sync ran
        // exactly once and succeeded.
        idleUntil { syncs.all { WorkManager.getInstance(ApplicationProvider.getApplicationContext()).getWorkInfosForUniqueWork(it).get().single().state == WorkInfo.State.SUCCEEDED } }
    }

    @Test fun deletingTheAccountAsksFirstThenDeletesItOnTheBackendAndOnTheDevice() {
        signInFromSettings()
        tap(row("Legal"))
        idleUntil { app.rootNav.currentDestination!!.id == R.id.legalSettings }
        val legal = { app.shownFragment().requireView().findViewById<RecyclerView>(R.id.rvSettings)!! }
        val deleteAccount = { (0 until legal().childCount).map { legal().getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvTitle)!!.text == "Delete account" } }
        tap(deleteAccount())
        // The negative button cancels: after idling, the account is still on the backend.
        app.onActivity { (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick() }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("anna@example.com" in backend.accounts)
        tap(deleteAccount())
        // Confirming deletes the account on the backend, clears the token and restarts the app.
        app.onActivity { (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        idleUntil { restarted() }
        assertFalse("anna@example.com" in backend.accounts)
        assertNull(prefs().getString("auth_token", null))
        // Deletion leaves the periodic notification work cancelled, with its one record read
        // through single.
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(ApplicationProvider.getApplicationContext()).getWorkInfosForUniqueWork("schedule_notifications_periodic_work").get().single().state)
    }

    private fun options() = app.shownFragment().requireView().findViewById<RecyclerView>(R.id.rvOptions)!!

    private companion object {
        /**
         * The preferences file the tests read for appearance, vibration and the auth token.
         */
        const val PREFS = "engular_preferences"
    }
}
