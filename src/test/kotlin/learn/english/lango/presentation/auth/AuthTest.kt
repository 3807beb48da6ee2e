/*
 * Drives the sign-in, forgotten-password and onboarding-to-sign-up screens through their real
 * views and checks what reaches BackendStandIn. The helpers always look up views in the fragment
 * the root nav host shows now, so after each navigation they find the new screen. tap and submit
 * move the looper 600 ms forward, so work that a click posts with a delay runs before the next
 * check. Every test assigns app, which StandInTest closes afterwards.
 */
package learn.english.lango.presentation.auth

import android.app.Application
import learn.english.lango.StandInTest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.home.presentation.ActionHomeToSignUp
import app.prefs.PrefsDataSource
import learn.english.lango.R
import learn.english.lango.idleUntil
import learn.english.lango.launchPastGdpr
import learn.english.lango.presentation.base.BaseFragment
import learn.english.lango.presentation.main.MainActivity
import learn.english.lango.rootNav
import learn.english.lango.shownFragment
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import learn.english.lango.BuildConfig
import learn.english.lango.data.billing.ProductIds
import org.junit.After
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AuthTest : StandInTest() {


    /**
     * This is a getter, so each access finds the fragment shown now, not the one from an earlier
     * screen.
     */
    private val screen get() = app.shownFragment()
    private fun view(id: Int) = screen.requireView().findViewById<View>(id)!!
    /**
     * Each form field is a compound view: its EditText and its helper text sit inside it under the
     * shared ids etField and tvHelperText.
     */
    private fun field(id: Int) = view(id).findViewById<EditText>(R.id.etField)!!
    private fun helper(id: Int) = view(id).findViewById<TextView>(R.id.tvHelperText)!!
    /**
     * This polls instead of asserting at once, because navigation can wait on backend calls made
     * on other threads.
     */
    private fun at(destination: Int) = idleUntil { app.rootNav.currentDestination!!.id == destination }
    private fun tap(id: Int) {
        app.onActivity { view(id).performClick() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    }

    private fun submit(email: String, password: String) {
        // Both fields are set in one main-thread block before the tap, so the form sees both
        // values when it is submitted.
        app.onActivity { field(R.id.fieldEmail).setText(email); field(R.id.fieldPassword).setText(password) }
        tap(R.id.btnSignIn)
    }

    /** Starts at GDPR and taps its login button. */
    private fun openSignIn() {
        app = ActivityScenario.launch(MainActivity::class.java)
        // The app starts on the GDPR screen, which holds the login button.
        tap(R.id.btnLogin)
        at(R.id.signIn)
    }

    @After fun resetStore() = BillingClient.resetTestPurchases()

    /** The onboarding's last screen is its paywall: what is bought there goes with the sign-up and makes that account premium, no other. */
    @Test fun signUpAtTheEndOfTheOnboardingSendsItsAnswersAndPurchaseAndOpensHome() {
        app = launchPastGdpr()
        // The onboarding runs in its own nav host, navContainerObRoot; its view model is reached
        // through the BaseFragment shown there.
        val host = (app.shownFragment(R.id.navContainerObRoot) as BaseFragment).onboardingViewModel
        app.onActivity {
            host.userLiveData.value = host.userLiveData.value!!.copy(name = "Anna")
            // openNextScreen gets the index before the last one, which skips the earlier
            // onboarding screens.
            host.openNextScreen(host.flow.screens.lastIndex - 1)
        }
        val paywall = { app.shownFragment(R.id.navContainerObRoot).requireView() }
        // The test waits for btnContinue to be enabled before the purchase is queued.
        idleUntil { paywall().findViewById<View>(R.id.btnContinue)!!.isEnabled }
        // The purchase is queued only now, so the continue tap below is what consumes it.
        BillingClient.makeTestPurchase(ProductIds.PRODUCT_YEAR_EXPENSIVE.productId)
        app.onActivity { paywall().findViewById<View>(R.id.btnContinue)!!.performClick() }
        var congrats: View? = null
        // The congratulations dialog hangs under the tag subs-congrats on the fragment the root
        // host shows; its view is kept once it exists.
        idleUntil { congrats = app.shownFragment().childFragmentManager.findFragmentByTag("subs-congrats")?.view; congrats != null }
        app.onActivity { congrats!!.findViewById<View>(R.id.btnContinue)!!.performClick() }
        at(R.id.signIn)
        submit("anna@example.com", "secret1")
        at(R.id.home)
        // The name set on the onboarding's user above was sent to the backend with the sign-up.
        val account = backend.accounts.getValue("anna@example.com")
        assertEquals("Anna", account["name"].asString)
        assertEquals(900, account["lessonDuration"].asInt)
        val lessons = { app.shownFragment(R.id.navHostContainerHome).requireView().findViewById<RecyclerView>(R.id.rvLessons)!! }
        // More than two rows must be laid out before the holder at position 2 exists to be
        // clicked.
        idleUntil { lessons().childCount > 2 }
        app.onActivity { lessons().findViewHolderForAdapterPosition(2)!!.itemView.performClick() }
        at(R.id.lesson)
        account("bob@example.com", "secret1")
        val courses = URL(BuildConfig.BASE_URL + "courses").openConnection().apply { setRequestProperty("Authorization", "Bearer t1") }
        assertTrue(courses.getInputStream().reader().readText().contains("\"requiresPayment\":true"))
    }

    @Test fun signInChecksTheFormThenTheBackendAndOpensHome() {
        account("bob@example.com", "secret1")
        openSignIn()
        submit("bob@", "secret1")
        // A malformed email gets its helper message right after the tap, without polling.
        assertEquals("Enter a valid email", helper(R.id.fieldEmail).text.toString())
        assertTrue(helper(R.id.fieldEmail).isShown)
        submit("bob@example.com", "wrong-one")
        // A well-formed email with a wrong password gets its message only after the backend
        // answers, so the message is polled for; the screen stays on sign-in.
        idleUntil { helper(R.id.fieldEmail).text.toString() == "Wrong email or password" }
        assertEquals(R.id.signIn, app.rootNav.currentDestination!!.id)
        submit("bob@example.com", "secret1")
        at(R.id.home)
        assertEquals("t1", KoinContextHandler.get().get<PrefsDataSource>().getToken())
        // Navigating from home with ActionHomeToSignUp must land on signIn, as checked next.
        app.onActivity { app.rootNav.navigate(ActionHomeToSignUp()) }
        at(R.id.signIn)
    }

    @Test fun forgotPasswordSendsTheResetAndReturnsToSignIn() {
        account("carol@example.com", "secret1")
        openSignIn()
        tap(R.id.btnForgotPassword)
        at(R.id.forgotPassword)
        app.onActivity { field(R.id.fieldEmail).setText("carol@example.com") }
        tap(R.id.btnResetPassword)
        idleUntil { backend.resetRequests == listOf("carol@example.com") }
        var dialog: DialogFragment? = null
        idleUntil { dialog = screen.parentFragmentManager.findFragmentByTag("check_your_email_dlg") as DialogFragment?; dialog != null }
        // The dialog's positive button leads back to sign-in.
        app.onActivity { (dialog!!.dialog as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick() }
        at(R.id.signIn)
    }

    @Test fun termsLinkOpensTheTermsPage() {
        openSignIn()
        app.onActivity { it.findViewById<View>(R.id.tvTerms)!!.performClick() }
        // Robolectric records activity starts instead of performing them; nextStartedActivity
        // returns the intent the terms link sent.
        val opened = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertTrue(opened.dataString!!.contains("terms-of-use"))
    }
}
