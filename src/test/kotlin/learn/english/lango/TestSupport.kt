/*
 * Gives Robolectric UI tests of MainActivity shared helpers. They drive the main looper until a
 * condition holds, find the root NavController and the fragment a nav host shows, and start the
 * app either past the consent screen or straight at home. launchHome first clears WorkManager's
 * JVM-wide singletons and marks the network validated, so background work can run in each test.
 * StandInTest ties a BackendStandIn to each test and afterwards closes the app, then the backend,
 * then Koin.
 */
package learn.english.lango

import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.test.core.app.ActivityScenario
import org.junit.After
import com.google.gson.JsonObject
import org.koin.core.context.stopKoin
import stubs.server.BackendStandIn
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.constraints.trackers.Trackers
import learn.english.lango.presentation.auth.model.NavigationEvent
import learn.english.lango.presentation.auth.model.NavigationViewModel
import learn.english.lango.presentation.main.MainActivity
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import java.time.Duration

/** Runs the main looper until the condition holds (work on other threads posts back to it), 10 s at most. */
fun idleUntil(condition: () -> Boolean) {
    // The deadline is wall-clock time, not the paused looper's clock, so time spent on background
    // threads counts against the 10 s.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in 10 s" }
        // The sleep gives other threads time to post their results; idle() then runs only the
        // tasks already due on the main looper.
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** The app's root navigation. */
val ActivityScenario<MainActivity>.rootNav: NavController
    get() {
        var nav: NavController? = null
        // onActivity runs the block on the main thread and returns after it, so nav is set before
        // it is read; a missing nav host view throws here.
        onActivity { nav = it.findViewById<View>(R.id.navHostFragmentRoot)!!.findNavController() }
        return nav!!
    }

/** Starts the app and accepts the GDPR consent, as a new user does; returns once the onboarding shows. */
fun launchPastGdpr(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { sc ->
    sc.onActivity { it.findViewById<Button>(R.id.btnAccept)!!.performClick() }
    // Moves the looper clock 600 ms forward so that work the click posted with a delay runs before
    // the onboarding destination is polled.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    idleUntil { sc.rootNav.currentDestination!!.id == R.id.onboarding }
}

/** WorkManager keeps its instance and its constraint trackers for the whole JVM: each test's app gets its own, as a new process does. */
fun resetWorkManager() {
    // Setting these static fields to null makes the next WorkManager access build a new instance
    // for the current test's application. The names must match the private fields of the
    // WorkManager on the classpath, or getDeclaredField throws NoSuchFieldException.
    listOf(WorkManagerImpl::class.java to "sDelegatedInstance", WorkManagerImpl::class.java to "sDefaultInstance", Trackers::class.java to "sInstance")
        .forEach { (type, field) -> type.getDeclaredField(field).apply { isAccessible = true }.set(null, null) }
}

/** The device's network is validated, as WorkManager's network constraint wants it (Robolectric's is not). */
fun validateNetwork() {
    val connectivity = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)!!
    val capabilities = ShadowNetworkCapabilities.newInstance().also {
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }
    // Only the network that is active at this call gets the capabilities, so this must run before
    // the app enqueues network-constrained work.
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
}

/** Starts the app and opens home, as sign-in and sign-up do. */
fun launchHome(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java.also { resetWorkManager(); validateNetwork() }).also { sc ->
    sc.onActivity { it.getViewModel<NavigationViewModel>().navigation.value = NavigationEvent.ToHome }
    idleUntil { sc.rootNav.currentDestination!!.id == R.id.home }
}

/** The fragment shown by the nav host fragment found from the activity's root. */
fun ActivityScenario<MainActivity>.shownFragment(navHostId: Int = R.id.navHostFragmentRoot): Fragment {
    var fragment: Fragment? = null
    // find searches depth first: a fragment with the id in this manager, or else the same search
    // in each fragment's child manager, so nav hosts nested in other fragments are found too.
    onActivity { a ->
        fun find(fm: androidx.fragment.app.FragmentManager): Fragment? =
            fm.findFragmentById(navHostId) ?: fm.fragments.firstNotNullOfOrNull { find(it.childFragmentManager) }
        // The host's primaryNavigationFragment is the destination it shows now; the !! throws when
        // no host with that id exists.
        fragment = find(a.supportFragmentManager)!!.childFragmentManager.primaryNavigationFragment
    }
    return fragment!!
}

/** A test of the app on the backend stand-in: the stand-in runs for the test, the app it opened is closed after it and Koin stopped. */
abstract class StandInTest {
    /**
     * JUnit creates a new test instance per test, so each test gets its own server at the app's
     * BASE_URL.
     */
    protected val backend = BackendStandIn(BuildConfig.BASE_URL)
    protected lateinit var app: ActivityScenario<MainActivity>
    /**
     * A test that fails before assigning app leaves it uninitialized; closeApp checks this so that
     * no second error hides the first one.
     */
    protected val appStarted get() = ::app.isInitialized

    /** An account on the stand-in (user id "u1", session token "t1"), as a sign-up leaves it. */
    protected fun account(email: String, password: String): JsonObject = JsonObject().apply {
        // Accounts are keyed by email, so a second call with the same email replaces the first;
        // every account gets the same id and token.
        addProperty("email", email); addProperty("password", password); addProperty("userId", "u1"); addProperty("token", "t1")
    }.also { backend.accounts[email] = it }

    @After open fun closeApp() {
        // finally makes the backend close and Koin stop even if closing the activity throws;
        // Koin's global context is stopped so that the next test's application can start it again.
        try { if (appStarted) app.close() } finally { backend.close(); stopKoin() }
    }
}
