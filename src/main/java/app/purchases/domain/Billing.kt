/*
 * Describes the store behind BillingManager and the two things it returns: ProductDetails for
 * products and BillingPurchase for purchases, each tagged with a ProductType. The second set of
 * names (loadProductDetails, purchase, disconnect, and the productId, type and token getters) only
 * forwards to the primary members. An implementation therefore defines just connect,
 * queryPurchases, loadProducts, launchBillingFlow and close.
 */
package app.purchases.domain

import android.app.Activity
import learn.english.lango.billing.model.ProductType

/** The store: its connection, products, purchase flow and the user's purchases. */
interface BillingManager {
    suspend fun connect(): Boolean
    suspend fun queryPurchases(productType: ProductType): List<BillingPurchase>
    suspend fun loadProducts(skus: Set<String>): List<ProductDetails>
    suspend fun launchBillingFlow(activity: Activity, sku: String): List<BillingPurchase>
    fun close()

    /**
     * These defaults call the abstract members, so both names of each operation always behave the
     * same, whatever an implementation overrides.
     */
    suspend fun loadProductDetails(skus: Set<String>) = loadProducts(skus)
    suspend fun purchase(activity: Activity, sku: String) = launchBillingFlow(activity, sku)
    fun disconnect() = close()
}

/** A product as the store describes it; periods in ISO 8601 (P1M), amounts in the currency's units. */
data class ProductDetails(
    val sku: String,
    val productName: String,
    val productDescription: String,
    val price: String,
    val priceAmount: Double,
    val priceCurrencyCode: String,
    val productType: ProductType,
    val subscriptionPeriod: String,
    val freeTrialPeriod: String
) {
    val productId get() = sku
    val type get() = productType
}

/** A purchase the store reports. */
data class BillingPurchase(
    val sku: String,
    val productId: String?,
    val orderId: String?,
    val purchaseToken: String,
    val type: ProductType,
    val originalJson: String,
    val signature: String,
    val isAcknowledged: Boolean
) {
    val token get() = purchaseToken
}
