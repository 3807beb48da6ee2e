/*
 * Serves a six-paywall onboarding flow, written as JSON to a temporary directory, through
 * BackendStandIn and launches MainActivity past GDPR for each test. One test closes every paywall
 * in turn, checking its step and a dollar price. The other presses continue before and after
 * BillingClient.makeTestPurchase readies a purchase. Teardown clears the purchases, backend, Koin
 * and directory so each test starts afresh.
 */
package learn.english.lango.presentation.payments

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import com.android.billingclient.api.BillingClient
import learn.english.lango.BuildConfig
import learn.english.lango.R
import learn.english.lango.data.billing.ProductIds
import learn.english.lango.domain.model.ObScreen
import learn.english.lango.idleUntil
import learn.english.lango.launchPastGdpr
import learn.english.lango.presentation.base.BaseFragment
import learn.english.lango.presentation.onboarding.ObRootFragment
import learn.english.lango.presentation.main.MainActivity
import learn.english.lango.rootNav
import learn.english.lango.shownFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendStandIn
import java.io.File
import java.nio.file.Files

/** The onboarding's paywalls, from a flow of paywalls the backend stand-in serves. */
@RunWith(RobolectricTestRunner::class)
class PaywallTest {
    private val paywalls = listOf("ps_lango_1", "ps_lango_2", "ps_lango_2_b", "ps_lango_4_trial", "ps_lango_4_instant", "ps_offer_1")
    /**
     * JUnit makes an instance per test, so each test gets its own directory; the first screen
     * comes out as {"identifier":"ps_lango_1","position":0,"isRequired":false,"isSkippable":true}.
     */
    private val data: File = Files.createTempDirectory("flow").toFile().also { dir ->
        File(dir, "onboarding_flow.json").writeText(paywalls.mapIndexed { i, id ->
            """{"identifier":"$id","position":$i,"isRequired":false,"isSkippable":true}"""
        }.joinToString(",", prefix = """{"identifier":"paywalls","screens":[""", postfix = "]}"))
    }
    private val backend = BackendStandIn(BuildConfig.BASE_URL, data)
    private lateinit var app: ActivityScenario<MainActivity>

    @Before fun setUp() { app = launchPastGdpr() }
    @After fun tearDown() {
        // Made-ready and bought purchases live in BillingClient's companion object, which outlives
        // this test instance, so the next test would otherwise see them.
        BillingClient.resetTestPurchases()
        try { app.close() } finally { backend.close(); stopKoin(); data.deleteRecursively() }
    }

    /**
     * A getter, so each use finds the paywall that is shown now.
     */
    private val screen get() = app.shownFragment(R.id.navContainerObRoot) as BaseFragment
    private fun view(id: Int) = screen.requireView().findViewById<View>(id)!!
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test fun eachPaywallShowsItsStoreProductsAndCloseGoesOn() {
        paywalls.forEachIndexed { index, _ ->
            assertEquals(index, screen.stepId)
            idleUntil { !app.shownFragment().requireView().findViewById<View>(R.id.toolbar)!!.isShown }
            idleUntil { view(R.id.btnContinue).isEnabled }
            // The last paywall (index 5) shows its price in tvDescription; the others show it in
            // the second product card, under either tvPrice or tvMonthlyPrice.
            val price = if (index == paywalls.lastIndex) (view(R.id.tvDescription) as TextView).text
                        else view(R.id.viewProductSecond).findViewById<TextView>(R.id.tvPrice)?.text
                            ?: (view(R.id.viewProductSecond).findViewById<TextView>(R.id.tvMonthlyPrice)!!.text)
            // Every price in BillingClient's catalogue starts with "$", so this shows that store
            // prices reached the screen.
            assertTrue("$index: $price", price.contains("$"))
            app.onActivity { view(R.id.btnClose).performClick() }
            idle()
        }
        idleUntil { app.rootNav.currentDestination!!.id == R.id.signIn }
    }

    @Test fun continueBuysTheSelectedProductOnlyWhenTheStoreSellsIt() {
        idleUntil { view(R.id.btnContinue).isEnabled }
        app.onActivity { view(R.id.btnContinue).performClick() }
        // With nothing made ready, launchBillingFlow posts USER_CANCELED; the clock moves 100 ms
        // per try until the progress view hides, and the step stays 0.
        idleUntil { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); view(R.id.viewProgress).visibility == View.GONE }
        assertEquals(0, screen.stepId)
        // launchBillingFlow buys only a product whose id was made ready, so the next press
        // succeeds only if the paywall sends this product.
        BillingClient.makeTestPurchase(ProductIds.PRODUCT_YEAR_EXPENSIVE.productId)
        app.onActivity { view(R.id.btnContinue).performClick() }
        // The purchase is congratulated over the flow, which goes on from there.
        val root = app.shownFragment() as ObRootFragment
        // The congratulation is a child of ObRootFragment tagged "subs-congrats", shown over the
        // paywall, which stays at step 0 beneath it.
        idleUntil { root.childFragmentManager.findFragmentByTag("subs-congrats")?.view != null }
        val congrats = root.childFragmentManager.findFragmentByTag("subs-congrats")!!.requireView()
        assertEquals("Welcome to Lango Plus!", congrats.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        assertEquals(0, screen.stepId)
        app.onActivity { congrats.findViewById<View>(R.id.btnContinue)!!.performClick() }
        idleUntil { screen.stepId == 1 }
        assertEquals(null, root.childFragmentManager.findFragmentByTag("subs-congrats"))
        assertTrue(screen.onboardingViewModel.userLiveData.value!!.wasPurchaseMade)
    }
}
