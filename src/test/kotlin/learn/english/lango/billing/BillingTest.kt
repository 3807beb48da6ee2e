/*
 * Checks the purchase path without tapping the UI. A test purchase is queued on BillingClient,
 * then BillingManager connects, loads three product ids and runs the billing flow from a live
 * MainActivity. The result must turn off the payment-on-start rule and reach BackendStandIn with a
 * later sign-up. The Koin beans are read lazily from the global context, so they belong to the
 * application Robolectric started for this test.
 */
package learn.english.lango.billing

import android.app.Activity
import android.content.Context
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.data.repositories.UserRepository
import app.domain.interactors.ShouldShowPaymentOnStartUseCase
import app.purchases.domain.BillingManager
import com.android.billingclient.api.BillingClient
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import learn.english.lango.idleUntil
import learn.english.app.domain.factory.ObUserFactory
import learn.english.lango.BuildConfig
import learn.english.lango.data.billing.ProductIds
import learn.english.lango.domain.model.SystemLanguage
import learn.english.lango.presentation.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import stubs.server.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    private val backend = BackendStandIn(BuildConfig.BASE_URL)
    private val koin get() = KoinContextHandler.get()
    private val billing get() = koin.get<BillingManager>()
    /**
     * These are the product id strings given to loadProducts; the purchase requested in the test
     * is one of them.
     */
    private val ids = setOf(ProductIds.PRODUCT_WEEK_TRIAL, ProductIds.PRODUCT_YEAR_EXPENSIVE, ProductIds.LIFETIME).map { it.productId }.toSet()

    @After fun tearDown() {
        // Test purchases live on the BillingClient class, not on an instance, so they are reset to
        // keep them out of the next test.
        BillingClient.resetTestPurchases()
        backend.close()
        stopKoin()
    }

    /** The payment-on-start rule on its second day, when only premium holds it back. */
    private fun paywallOnStart(): Boolean {
        // commit writes synchronously, so the preference is stored before the use case reads it.
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("payment_on_start", Context.MODE_PRIVATE).edit()
            .putLong("first_day", 0).commit()
        return runBlocking { koin.get<ShouldShowPaymentOnStartUseCase>()() }
    }

    /** Runs the block on the main thread with an activity, as the paywalls do. */
    private fun <T : Any> withActivity(block: suspend (Activity) -> T): T = ActivityScenario.launch(MainActivity::class.java).use { sc ->
        var result: T? = null
        // MainScope dispatches on the main thread, and the coroutine only goes on while idleUntil
        // drives the looper; use closes the scenario once the block returns.
        sc.onActivity { MainScope().launch { result = block(it) } }
        // The bound T : Any keeps null free to mean that the block has not finished yet.
        idleUntil { result != null }
        result!!
    }

    @Test fun aTestMadePurchaseIsPremiumAndGoesWithTheSignUp() {
        BillingClient.makeTestPurchase(ProductIds.PRODUCT_YEAR_EXPENSIVE.productId)
        // The manager is connected and given the product ids before the flow starts, in the same
        // order a paywall follows.
        runBlocking { billing.connect(); billing.loadProducts(ids) }
        val bought = withActivity { billing.launchBillingFlow(it, ProductIds.PRODUCT_YEAR_EXPENSIVE.productId) }
        assertEquals(ProductIds.PRODUCT_YEAR_EXPENSIVE.productId, bought.single().sku)
        assertFalse(paywallOnStart())
        runBlocking { koin.get<UserRepository>().signUp("eve@example.com", "secret1", ObUserFactory().create(SystemLanguage.ENGLISH)) }
        val purchase = backend.accounts.getValue("eve@example.com")["purchase"].asJsonObject
        assertEquals(ProductIds.PRODUCT_YEAR_EXPENSIVE.productId, purchase["productId"].asString)
        assertEquals("token-" + ProductIds.PRODUCT_YEAR_EXPENSIVE.productId, purchase["purchaseToken"].asString)
    }
}
