/*
 * Wraps the Play Billing client behind BillingManager, and connect must succeed first because the
 * other public operations, except close, check the connected flag that ConnectionListener sets.
 * loadProducts queries details by type and caches each SkuDetails by sku. launchBillingFlow reads
 * that cache, so products must be loaded before a purchase is launched. Purchase results arrive on
 * the client's listener and reach the suspended launchBillingFlow through a channel. close clears
 * the cache and ends the connection.
 */
package app.purchases.data

import android.app.Activity
import android.content.Context

import learn.english.lango.billing.BillingErrorCode
import app.purchases.domain.BillingManager
import app.purchases.domain.BillingPurchase
import app.purchases.domain.ProductDetails
import learn.english.lango.billing.model.ProductType

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.querySkuDetails

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import learn.english.lango.purchases.BillingException

internal class BillingManagerImpl(
    private val appContext: Context
) : BillingManager {

    /**
     * Rendezvous channel: trySend from the client listener delivers only while launchBillingFlow
     * is waiting in receive.
     */
    private val purchasesFlow = Channel<List<BillingPurchase>>()
    /**
     * connect may replace this client, so methods read the field at call time instead of holding a
     * reference.
     */
    private var billingClient = createBillingClient()
    /**
     * Filled by loadProductsByType, read by launchBillingFlow and the purchases listener, and
     * emptied by close.
     */
    private val skuDetailsById = mutableMapOf<String, SkuDetails>()

    /**
     * Written only by ConnectionListener; it is false until setup finishes and becomes false again
     * after a disconnect.
     */
    var connected = false

    override suspend fun connect(): Boolean {
        // Suspends until ConnectionListener resumes with true when setup finishes or false on a
        // disconnect.
        return suspendCancellableCoroutine { continuation ->
            if (!billingClient.isReady) {
                billingClient = createBillingClient()
            }
            val connectionListener = ConnectionListener(continuation, this)
            billingClient.startConnection(connectionListener)
        }
    }

    override suspend fun queryPurchases(productType: ProductType): List<BillingPurchase> {
        requireConnected()

        // Every returned purchase is tagged with the requested productType through
        // PurchaseTypeLambda.
        val purchasesResult = billingClient.queryPurchases(getSkuTypeByProductType(productType))
        val purchases = purchasesResult.purchasesList.orEmpty()
        return mapPurchases(purchases, PurchaseTypeLambda(productType))
    }

    override suspend fun loadProducts(skus: Set<String>): List<ProductDetails> {
        requireConnected()

        // An empty request is rejected as a developer error before any query runs.
        if (skus.isEmpty()) {
            throw BillingException(BillingErrorCode.DEVELOPER_ERROR)
        }

        val subs = loadProductsByType(skus, ProductType.SUBSCRIPTION)
        // Skus that are not found among subscriptions are looked up as in-app products
        if (subs.size == skus.size) {
            return subs
        }
        // Queries the full set again as in-app products; for {a, b, c} with subs returning a and
        // b, inapps must return c so the total reaches 3, otherwise the mismatch raises
        // ITEM_UNAVAILABLE.
        val inapps = loadProductsByType(skus, ProductType.CONSUMABLE)
        val result = subs + inapps
        if (result.size != skus.size) {
            throw BillingException(BillingErrorCode.ITEM_UNAVAILABLE)
        }
        return result
    }

    suspend fun loadProductsByType(
        skus: Set<String>,
        productType: ProductType
    ): List<ProductDetails> {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skus.toList())
            .setType(getSkuTypeByProductType(productType))
            .build()
        // The query runs on the IO dispatcher.
        val skuDetailsResult = withContext(Dispatchers.IO) {
            billingClient.querySkuDetails(params)
        }
        val billingResult = skuDetailsResult.billingResult
        val skuDetails = skuDetailsResult.skuDetailsList

        // A non-OK code maps to the BillingErrorCode with the same id, falling back to ERROR.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            throw BillingException(
                BillingErrorCode.values().find { it.id == billingResult.responseCode }
                    ?: BillingErrorCode.ERROR
            )
        }
        // Cached before mapping so that launchBillingFlow and the listener can find these skus; a
        // null list caches nothing and yields an empty result.
        skuDetailsById += skuDetails?.associateBy { it.sku }.orEmpty()
        // priceAmount converts micros to currency units, so 4990000 becomes 4.99.
        return skuDetails.orEmpty().map { details ->
            ProductDetails(
                sku = details.sku,
                productName = details.title,
                productDescription = details.description,
                price = details.price,
                priceAmount = details.priceAmountMicros / 1_000_000.0,
                priceCurrencyCode = details.priceCurrencyCode,
                productType = productType,
                subscriptionPeriod = details.subscriptionPeriod,
                freeTrialPeriod = details.freeTrialPeriod
            )
        }
    }

    override suspend fun launchBillingFlow(activity: Activity, sku: String): List<BillingPurchase> {
        requireConnected()

        // Only skus loaded earlier through loadProducts can be bought; any other sku raises
        // ITEM_UNAVAILABLE.
        val skuDetails =
            skuDetailsById[sku] ?: throw BillingException(BillingErrorCode.ITEM_UNAVAILABLE)
        val params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        billingClient.launchBillingFlow(activity, params)

        // The result arrives through the purchases listener of the billing client
        return purchasesFlow.receive()
    }

    override fun close() {
        skuDetailsById.clear()
        // The cache is cleared either way, but the connection is ended only if connected.
        if (connected) {
            billingClient.endConnection()
        }
    }

    fun requireConnected() {
        if (!connected) {
            throw BillingException(BillingErrorCode.SERVICE_DISCONNECTED)
        }
    }

    /**
     * Maps to the Play Billing sku type strings, and both in-app kinds share the inapp type.
     */
    fun getSkuTypeByProductType(type: ProductType): String {
        return when (type) {
            ProductType.SUBSCRIPTION -> "subs"
            ProductType.CONSUMABLE, ProductType.NON_CONSUMABLE -> "inapp"
        }
    }

    /**
     * The listener derives each purchase's type from the cached SkuDetails: subs becomes
     * SUBSCRIPTION, any other type becomes NON_CONSUMABLE, and an uncached sku raises
     * DEVELOPER_ERROR.
     */
    fun createBillingClient(): BillingClient {
        return BillingClient.newBuilder(appContext)
            .setListener { _, purchases ->
                purchasesFlow.trySend(mapPurchases(purchases.orEmpty()) { purchase ->
                    skuDetailsById[purchase.sku]?.type?.let { skuType ->
                        if (skuType == "subs") ProductType.SUBSCRIPTION else ProductType.NON_CONSUMABLE
                    } ?: throw BillingException(BillingErrorCode.DEVELOPER_ERROR)
                })
            }
            .enablePendingPurchases()
            .build()
    }

    fun mapPurchases(
        purchases: List<Purchase>,
        getProductType: (Purchase) -> ProductType
    ): List<BillingPurchase> {
        // Copies purchase fields into BillingPurchase in order, taking the product type from
        // getProductType.
        return purchases.map { purchase ->
            BillingPurchase(
                purchase.sku,
                purchase.sku,
                purchase.orderId,
                purchase.purchaseToken,
                getProductType(purchase),
                purchase.originalJson,
                purchase.signature,
                purchase.isAcknowledged
            )
        }
    }
}
