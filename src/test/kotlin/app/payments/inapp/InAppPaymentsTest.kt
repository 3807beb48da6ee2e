/*
 * Runs the paywall flows under Robolectric. Each test writes the A/B group to preferences,
 * launches MainActivity and navigates to home. It then posts a home action through HomeFragment's
 * view model and waits for the paywall child of InAppPaymentsRootFragment. Purchases go through
 * BillingClient's test purchase hooks, and their effect is read from the test backend and the
 * navigation graph.
 */
package app.payments.inapp

import android.content.Context
import learn.english.lango.StandInTest
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import androidx.test.core.app.ActivityScenario
import app.data.repositories.AbTestStorage
import com.android.billingclient.api.BillingClient
import learn.english.lango.R
import learn.english.lango.data.billing.ProductIds
import learn.english.lango.domain.model.courses.CourseLesson
import learn.english.lango.idleUntil
import learn.english.lango.presentation.auth.model.NavigationEvent
import learn.english.lango.presentation.auth.model.NavigationViewModel
import learn.english.lango.presentation.home.HomeFragment
import learn.english.lango.presentation.home.navigation.HomeAction
import learn.english.lango.presentation.main.MainActivity
import learn.english.lango.presentation.payments.PaymentLango1Fragment
import learn.english.lango.presentation.payments.PaymentLango2Fragment
import learn.english.lango.presentation.payments.PaymentLango3Fragment
import learn.english.lango.presentation.payments.base.PaywallFragment
import learn.english.lango.rootNav
import learn.english.lango.shownFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The paywall opened from home: which paywall shows, and what a purchase or restore does. */
@RunWith(RobolectricTestRunner::class)
class InAppPaymentsTest : StandInTest() {

    @After fun resetStandIns() {
        // BillingClient holds test purchases outside any single test, so each test clears them
        // afterwards.
        BillingClient.resetTestPurchases()
    }

    /** Opens home, in the given A/B group, and posts the home action; returns the paywall it opens. */
    private fun openPaywall(action: HomeAction, group: String = "a"): PaywallFragment {
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("ab_test", Context.MODE_PRIVATE)
            .edit().putString(AbTestStorage.KEY_GROUP, group).commit()
        app = ActivityScenario.launch(MainActivity::class.java)
        // Sends the navigation view model straight to home, past whatever start screen would
        // otherwise show.
        app.onActivity { it.getViewModel<NavigationViewModel>().navigation.value = NavigationEvent.ToHome }
        return paywallFrom(action)
    }

    private fun paywallFrom(action: HomeAction): PaywallFragment {
        idleUntil { app.rootNav.currentDestination!!.id == R.id.home }
        app.onActivity { (app.shownFragment() as HomeFragment).viewModel.postAction(action) }
        idleUntil { app.rootNav.currentDestination!!.id == R.id.payment }
        val root = app.shownFragment() as InAppPaymentsRootFragment
        // The paywall is added inside the root fragment after navigation, so the test waits for
        // its view.
        idleUntil { root.childFragmentManager.findFragmentById(R.id.paywallContainer)?.view != null }
        return root.childFragmentManager.findFragmentById(R.id.paywallContainer) as PaywallFragment
    }

    private fun button(paywall: PaywallFragment, id: Int) = paywall.requireView().findViewById<View>(id)!!

    /**
     * A lesson that requires payment, so selecting it opens the paywall.
     */
    private val lockedLesson = HomeAction.LessonSelectedEvent(CourseLesson(8, "Locked", requiresPayment = true))

    @Test fun aLockedLessonOpensTheTestGroupsPaywallWhosePurchaseIsRecordedAndCloses() {
        val paywall = openPaywall(lockedLesson, group = "b")
        assertTrue(paywall is PaymentLango3Fragment)
        val ids = listOf(ProductIds.PRODUCT_1_MONTH_3_DAYS, ProductIds.PRODUCT_YEAR_3_DAYS, ProductIds.PRODUCT_6_MONTH_3_DAYS).map { it.productId }
        // All three offered products get a test purchase, so whichever one the paywall has
        // selected will succeed.
        ids.forEach { BillingClient.makeTestPurchase(it) }
        idleUntil { button(paywall, R.id.btnContinue).isEnabled }
        app.onActivity { button(paywall, R.id.btnContinue).performClick() }
        // A finished purchase leaves the paywall and returns to home.
        idleUntil { app.rootNav.currentDestination!!.id == R.id.home }
        // Exactly one purchase reaches the backend, and its product is one of the three offered.
        assertEquals(1, backend.purchases.getValue("").size)
        assertTrue(backend.purchases.getValue("")[0]["productId"].asString in ids)
    }

    @Test fun theOtherGroupAndTheCachedTypeGetTheirPaywalls() {
        assertTrue(openPaywall(lockedLesson, group = "a") is PaymentLango2Fragment)
        // Goes back to home so the next action starts from there.
        app.onActivity { app.rootNav.navigateUp() }
        // Rate-us opens the cached paywall: the onboarding flow's first, ps_lango_1 in the seed.
        assertTrue(paywallFrom(HomeAction.ShowRateUsAction) is PaymentLango1Fragment)
    }

    @Test fun restoringWithNothingBoughtSaysSoAndStays() {
        val paywall = openPaywall(lockedLesson)
        idleUntil { button(paywall, R.id.btnRestore).isEnabled }
        app.onActivity { button(paywall, R.id.btnRestore).performClick() }
        idleUntil { ShadowToast.getTextOfLatestToast() == "No subscriptions to restore." }
        // The main looper is drained after the toast, so any navigation queued behind it would
        // already have run before the check.
        shadowOf(Looper.getMainLooper()).idle()
        // Restoring when nothing was bought keeps the user on the payment screen.
        assertEquals(R.id.payment, app.rootNav.currentDestination!!.id)
    }
}
