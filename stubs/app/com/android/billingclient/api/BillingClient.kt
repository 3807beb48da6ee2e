// Stand-in for Play Billing (no Play Store runs here). It answers unpaid: product details come from its own
// product list, no purchase exists and the billing flow completes none — unless a test's own call to
// BillingClient.makeTestPurchase makes one. Only the members the app calls.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingResult(val responseCode: Int, val debugMessage: String = "")

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

class SkuDetails internal constructor(
    val sku: String,
    val type: String,
    val title: String,
    val price: String,
    val priceAmountMicros: Long,
    val priceCurrencyCode: String,
    val subscriptionPeriod: String,
    val freeTrialPeriod: String
) {
    /**
     * Always the title here; in Play Billing, description is a separate field of the product.
     */
    val description get() = title
}

class Purchase internal constructor(val sku: String, val purchaseToken: String, val orderId: String) {
    val originalJson get() = """{"productId":"$sku","purchaseToken":"$purchaseToken","orderId":"$orderId"}"""
    val signature get() = ""
    /**
     * Always true here; in Play Billing a new purchase stays unacknowledged until
     * acknowledgePurchase is called.
     */
    val isAcknowledged get() = true
}

class SkuDetailsParams private constructor(val skus: List<String>, val type: String) {
    class Builder internal constructor() {
        private var skus = emptyList<String>()
        private var type = BillingClient.SkuType.SUBS
        fun setSkusList(skus: List<String>) = apply { this.skus = skus }
        fun setType(type: String) = apply { this.type = type }
        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val skuDetails: SkuDetails) {
    class Builder internal constructor() {
        private var skuDetails: SkuDetails? = null
        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }
        fun build() = BillingFlowParams(skuDetails!!)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class SkuDetailsResult(val billingResult: BillingResult, val skuDetailsList: List<SkuDetails>?)

class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>?)

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    object BillingResponseCode {
        const val USER_CANCELED = 1
        const val OK = 0
    }

    object SkuType {
        const val SUBS = "subs"
        const val INAPP = "inapp"
    }

    var isReady = false
        private set

    /**
     * Connects at once and calls back before returning; Play Billing binds to the Play Store
     * service and answers later.
     */
    fun startConnection(listener: BillingClientStateListener) {
        isReady = true
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
    }

    fun endConnection() {
        isReady = false
    }

    /**
     * Needs no connection here, unlike Play Billing, which answers SERVICE_DISCONNECTED without
     * one.
     */
    fun querySkuDetails(params: SkuDetailsParams) = SkuDetailsResult(
        BillingResult(BillingResponseCode.OK),
        params.skus.mapNotNull { sku -> catalogue(sku)?.takeIf { it.type == params.type } }
    )

    fun queryPurchases(skuType: String) =
        PurchasesResult(BillingResult(BillingResponseCode.OK), purchases.filter { catalogue(it.sku)?.type == skuType })

    /** The store's sheet: it buys what a test made ready for that product, else it is cancelled; the answer comes later, on the main thread. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val purchase = ready.remove(params.skuDetails.sku)
        if (purchase != null) purchases += purchase
        Handler(Looper.getMainLooper()).post {
            listener.onPurchasesUpdated(
                BillingResult(if (purchase != null) BillingResponseCode.OK else BillingResponseCode.USER_CANCELED),
                purchase?.let(::listOf)
            )
        }
        return BillingResult(BillingResponseCode.OK)
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        /**
         * Does nothing here, whereas Play Billing's build() throws unless it was called.
         */
        fun enablePendingPurchases() = this
        fun build() = BillingClient(listener!!)
    }

    companion object {
        private val ready = mutableMapOf<String, Purchase>()
        private val purchases = mutableListOf<Purchase>()

        /**
         * The context is ignored.
         */
        @JvmStatic fun newBuilder(context: Context) = Builder()

        /** For tests only: the next billing flow for the product buys it. */
        fun makeTestPurchase(sku: String) {
            ready[sku] = Purchase(sku, "token-$sku", "order-$sku")
        }

        /** For tests only: no purchase made or pending. */
        fun resetTestPurchases() {
            ready.clear()
            purchases.clear()
        }

        /** The store's products: subscriptions by their period and trial in the id, and the lifetime item. */
        private fun catalogue(sku: String): SkuDetails? {
            // Whole dollars less a cent; a product whose id says cheap or expensive costs half or twice the plain one.
            val scale = when { "cheap" in sku -> 0.5; "expensive" in sku -> 2.0; else -> 1.0 }
            fun priced(plain: Long) = ((plain + 10_000) * scale).toLong() - 10_000
            fun text(micros: Long) = "$" + "%.2f".format(micros / 1_000_000.0)
            val period = when {
                "lifetime" in sku -> return priced(79_990_000).let { SkuDetails(sku, SkuType.INAPP, "Lifetime", text(it), it, "USD", "", "") }
                "year" in sku -> "P1Y"
                "6_month" in sku -> "P6M"
                "3_month" in sku -> "P3M"
                "month" in sku -> "P1M"
                "week" in sku -> "P1W"
                else -> return null
            }
            val micros = priced(mapOf("P1Y" to 39_990_000L, "P6M" to 24_990_000L, "P3M" to 14_990_000L, "P1M" to 9_990_000L, "P1W" to 2_990_000L).getValue(period))
            val trial = Regex("(\\d+)_days").find(sku)?.groupValues?.get(1)?.let { "P${it}D" }.orEmpty()
            return SkuDetails(sku, SkuType.SUBS, sku, text(micros), micros, "USD", period, trial)
        }
    }
}

/** Suspending form of querySkuDetails (billing-ktx is not served). */
suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams) = querySkuDetails(params)
