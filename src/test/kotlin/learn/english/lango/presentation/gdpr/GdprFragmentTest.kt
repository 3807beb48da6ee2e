/*
 * Tests the consent screen that MainActivity opens first, under Robolectric: its button texts and
 * policy text, Accept saving consent and loading the onboarding flow from a BackendStandIn at
 * BuildConfig.BASE_URL, and registration failing when no server is open. Each test launches its
 * own MainActivity and stops Koin afterwards. acceptAndOpenOnboarding returns the flow that
 * PrefsDataSource cached once navigation reached onboarding.
 */
package learn.english.lango.presentation.gdpr

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.prefs.PrefsDataSource
import kotlinx.coroutines.runBlocking
import learn.english.lango.BuildConfig
import learn.english.lango.R
import learn.english.lango.data.Settings
import learn.english.lango.domain.entity.ObFlow
import learn.english.lango.domain.model.ObScreen
import learn.english.lango.idleUntil
import learn.english.lango.presentation.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendStandIn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GdprFragmentTest {
    /**
     * Stops Koin after every test so no container state carries into the next launch.
     */
    @After fun tearDown() { stopKoin() }

    @Test fun showsConsentScreen() {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            sc.onActivity { a ->
                assertEquals("Get started", a.findViewById<Button>(R.id.btnAccept)!!.text.toString())
                assertEquals("I already have an account", a.findViewById<Button>(R.id.btnLogin)!!.text.toString())
                val policy = a.findViewById<TextView>(R.id.tvPolicy)!!
                assertTrue(policy.isShown && policy.text.contains("Privacy Policy"))
                // The policy options stay hidden until asked for.
                assertFalse(a.findViewById<View>(R.id.llPolicyOptions)!!.isShown)
            }
        }
    }

    @Test fun acceptSavesConsentLoadsTheOnboardingAndOpensIt() {
        // The server answers only inside use and is closed afterwards.
        BackendStandIn(BuildConfig.BASE_URL).use {
            val flow = acceptAndOpenOnboarding()!!
            assertEquals(ObScreen.NATIVE_LANGUAGE, flow.screens.first().screen)
            // The cached flow is expected to hold 23 screens, starting with the native-language
            // one.
            assertEquals(23, flow.screens.size)
            // Reads the settings preferences file directly rather than through the app's classes.
            val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("settings", Context.MODE_PRIVATE)
            assertTrue(prefs.getBoolean(Settings.GDPR_ACCEPTED, false))
        }
    }

    /**
     * No server is opened here, so register has nothing to reach.
     */
    @Test fun registerWithoutBackendEndsInErrorWithNothingCached() {
        ActivityScenario.launch(MainActivity::class.java).use {
            val koin = KoinContextHandler.get()
            // Taken from the Koin container the launched activity set up, so register runs with
            // the app's own dependencies.
            val viewModel = koin.get<GdprViewModel>()
            viewModel.register()
            idleUntil { viewModel.error.value != null }
            assertEquals(true, viewModel.error.value)
            assertEquals(false, viewModel.loading.value)
            // getObFlow suspends, hence runBlocking; a failed register leaves no flow cached.
            assertNull(runBlocking { koin.get<PrefsDataSource>().getObFlow() })
        }
    }

    /** Taps Accept, waits for the onboarding to open and returns the cached flow. */
    private fun acceptAndOpenOnboarding(): ObFlow? = ActivityScenario.launch(MainActivity::class.java).use { sc ->
        var nav: androidx.navigation.NavController? = null
        sc.onActivity { a ->
            a.findViewById<Button>(R.id.btnAccept)!!.performClick()
            // Runs 600 ms of main-looper time inside the callback so the click's posted work runs
            // before the nav controller is looked up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            nav = a.findViewById<View>(R.id.navHostFragmentRoot)!!.findNavController()
        }
        // nav is captured inside onActivity and read outside it; the destination is polled until
        // onboarding.
        idleUntil { nav!!.currentDestination!!.id == R.id.onboarding }
        // Read only after navigation, so a flow saved before navigating is there; null if none was
        // cached.
        runBlocking { KoinContextHandler.get().get<PrefsDataSource>().getObFlow() }
    }
}
