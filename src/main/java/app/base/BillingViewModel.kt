/*
 * Drives a paywall screen: it reports screen, click, purchase, restore and failure events to
 * analytics, starts purchases through the billing manager and publishes results as LiveData.
 * LoadProductsJob fills productInfos and productsData, and purchase needs both filled first.
 * Purchases collect in purchasedItems, which is never cleared. Errors thrown in launched
 * coroutines reach onCoroutineError, and the billing connection is closed when the ViewModel is
 * cleared.
 */
package app.base

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import app.purchases.domain.BillingManager
import learn.english.lango.billing.model.Product
import app.purchases.domain.ProductDetails
import learn.english.lango.billing.model.ProductType
import learn.english.lango.billing.model.Purchase
import core.common.analytics.Analytics
import core.common.presentation.base.BaseViewModel
import learn.english.lango.utils.extensions.md5
import lib.core.presentation.livedata.SingleLiveEvent
import kotlin.coroutines.CoroutineContext
import learn.english.lango.presentation.payments.model.InAppPaymentTrigger
import learn.english.lango.purchases.BillingException

class BillingViewModel(
    private val screenName: String,
    internal val productIds: Set<String>,
    private val trigger: InAppPaymentTrigger?,
    internal val billingManager: BillingManager,
    private val analyticsManager: Analytics
): BaseViewModel() {

    /**
     * Filled by LoadProductsJob in the requested id order; purchase can only buy ids present here.
     */
    internal val productInfos = mutableSetOf<ProductDetails>()
    /**
     * Shared across purchase calls and never cleared, so once it holds a purchase, later purchase
     * calls skip billing.
     */
    private val purchasedItems = mutableSetOf<Purchase>()

    // Live Data
    val productsData = MutableLiveData<List<Product>>()
    val purchaseResult = MutableLiveData<Set<Purchase>>()
    val restoreResult = MutableLiveData<Set<Purchase>>()
    val finishEvent = SingleLiveEvent<Unit>()
    override val loading = MutableLiveData<Boolean>()
    /**
     * These three getters return the same loading object, just as videoReady and
     * mediaReloadAllowed return mediaReady itself.
     */
    val progressLiveData get() = loading
    val isLoading get() = loading
    val loadingState get() = loading

    /** The paywall's video is ready to play. */
    val mediaReady = MutableLiveData(false)
    val videoReady get() = mediaReady
    val mediaReloadAllowed get() = mediaReady


    init {
        analyticsManager.logEvent(
            "unlock_any__screen__load",
            mapOf(
                "screen" to screenName,
                "source" to trigger?.analyticsName
            )
        )
    }

    fun purchase(activity: Activity, productId: String, clickedFrom: String) = launchBase(showLoading = true) {
        // track purchase attempt here
        analyticsManager.logEvent(
            "unlock__any_plan__purchase_click",
            mapOf("screen" to screenName, "product" to productId, "place" to clickedFrom)
        )

        // After any successful purchase, further taps re-send the purchase events and result
        // instead of buying again.
        if (purchasedItems.isNotEmpty()) {
            logPurchases(); return@launchBase
        }

        // Ids not yet loaded into productInfos end the call silently, with no event or result.
        val product = productInfos.firstOrNull { it.productId == productId } ?: return@launchBase

        purchasedItems.addAll(billingManager.purchase(activity, product.productId))

        // If billing returns no purchases, nothing is logged or published.
        if (purchasedItems.isEmpty()) return@launchBase

        logPurchases()
    }

    private fun logPurchases() {
        val screen = screenName
        // Requires productsData to be loaded, and first below throws unless every purchased id has
        // a matching Product.
        val products = productsData.value!!.filter { product -> purchasedItems.any { it.productId == product.productId } }
        purchasedItems.forEach { purchase ->
            products.first { it.productId == purchase.productId }.also { product ->
                val id = purchase.productId
                val currency = product.currency
                val price = product.price

                // The same map goes to both events below; the purchase token is sent only as its
                // md5 hash.
                val dataMap = mapOf(
                    "product" to id,
                    "af_currency" to currency,
                    "af_revenue" to price,
                    "screen" to screen,
                    "transaction_id" to purchase.purchaseToken?.md5(),
                    "order_id" to purchase.orderId,
                    "source" to trigger?.analyticsName
                )

                analyticsManager.logEvent(
                    "unlock__any_plan__purchase",
                    dataMap
                )

                analyticsManager.logEvent("af_purchase", dataMap)
            }
        }

        purchaseResult.value = purchasedItems
    }

    fun restorePurchases() = launchBase(showLoading = true) {
        val restored = mutableSetOf<Purchase>()

        // Purchases of every product type are merged into one set, and restoreResult is set even
        // when it is empty.
        ProductType.values().forEach { restored.addAll(billingManager.queryPurchases(it)) }

        restored.forEach { purchase -> analyticsManager.logEvent("unlock__restore__click", mapOf("product" to purchase.productId, "screen" to screenName)) }

        restoreResult.value = restored
    }

    override fun onCleared() {
        // Closes the billing connection that LoadProductsJob opened, before the base cleanup runs.
        billingManager.disconnect()

        super.onCleared()
    }

    override fun onCoroutineError(context: CoroutineContext, exc: Throwable) {
        // Only BillingException is reported to analytics, but every error still reaches the base
        // handler.
        if (exc is BillingException) analyticsManager.logEvent("unlock__any_plan__fail", mapOf("error" to exc.billingResponse.message))

        super.onCoroutineError(context, exc)
    }
}
