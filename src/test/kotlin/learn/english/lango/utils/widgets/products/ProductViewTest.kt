/*
 * Loads catalogue products through the BillingManager that Koin holds and wraps each one as
 * SubscriptionData or InAppData by its type. It binds them to the product views with a
 * ProductConfig and checks the texts shown. The prices come from BillingClient's catalogue: the
 * week trial costs $2.99 and the year $39.99.
 */
package learn.english.lango.utils.widgets.products

import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.purchases.domain.BillingManager
import kotlinx.coroutines.runBlocking
import learn.english.lango.R
import learn.english.lango.billing.model.InAppData
import learn.english.lango.billing.model.Product
import learn.english.lango.billing.model.SubscriptionData
import learn.english.lango.billing.model.ProductType
import learn.english.lango.data.billing.ProductIds
import learn.english.lango.ui.dialog.paywall.model.ProductConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** The product cards with the billing stand-in's products: prices, periods and the special offer. */
@RunWith(RobolectricTestRunner::class)
class ProductViewTest {
    /**
     * Koin is global, so it is stopped after each test for the next one to start it again.
     */
    @After fun tearDown() { stopKoin() }

    /**
     * Themed with AppTheme so the views can resolve the theme's attributes when they are inflated.
     */
    private val context get() = ApplicationProvider.getApplicationContext<android.content.Context>().apply { setTheme(R.style.AppTheme) }

    private fun products(vararg ids: ProductIds): List<Product> = runBlocking {
        val billing = KoinContextHandler.get().get<BillingManager>()
        billing.connect()
        billing.loadProducts(ids.map { it.productId }.toSet()).map { if (it.productType == ProductType.SUBSCRIPTION) SubscriptionData(it) else InAppData(it) }
    }

    private fun android.view.View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test fun cardsShowPricesPerPeriodAndTheOfferAgainstTheDearestRate() {
        // Sorted by price, the week trial comes first and the year second.
        val (week, year) = products(ProductIds.PRODUCT_WEEK_TRIAL, ProductIds.PRODUCT_YEAR).sortedBy { it.price }
        val v1 = ProductViewV1(context, null).apply { setData(ProductConfig(year, hasSpecialOffer = true, products = listOf(week, year))) }
        assertEquals("$39.99", v1.text(R.id.tvPrice))
        // $39.99 spread over 52 weeks is $0.769, shown as $0.77.
        assertEquals("$0.77 / Week", v1.text(R.id.tvPerPeriod))
        // 52 weeks at the week's $2.99, the dearer rate, paid over a year.
        assertEquals("$155.48", v1.text(R.id.tvOldPrice))
        val v3 = ProductViewV3(context, null).apply { setData(ProductConfig(week)) }
        assertEquals("$2.99", v3.text(R.id.tvPrice))
        val v4 = ProductViewV4(context, null).apply { setData(ProductConfig(year, products = listOf(week, year))) }
        assertEquals("12", v4.text(R.id.tvBillingPeriodValue))
        // 1 − 39.99 / 155.48 ≈ 0.743, so the year saves 74% against paying weekly.
        assertEquals("Save 74%", v4.text(R.id.tvSpecialOffer))
        val lifetime = products(ProductIds.LIFETIME).single()
        assertTrue(ProductViewV2(context, null).apply { setData(ProductConfig(lifetime)) }.text(R.id.tvPerPeriod).startsWith("One payment"))
    }
}
