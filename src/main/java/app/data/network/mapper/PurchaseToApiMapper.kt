/*
 * Packs a billing Purchase into an ApiPurchase, tagged with the applicationId given to the
 * constructor.
 */
package app.data.network.mapper

import core.mapper.SuspendMapper
import learn.english.lango.billing.model.ProductType
import learn.english.lango.billing.model.Purchase
import learn.english.lango.data.network.model.ApiPurchase

class PurchaseToApiMapper(private val applicationId: String) : SuspendMapper<Purchase, ApiPurchase> {

    override suspend fun map(from: Purchase): ApiPurchase {
        // Decides which API field receives the purchase token.
        val isSubscription = from.type == ProductType.SUBSCRIPTION
        // Only one token field is filled: purchaseToken for subscriptions, otid for every other
        // product type. A null productId is sent as an empty string.
        return ApiPurchase(
            productId = from.productId.orEmpty(),
            purchaseToken = if (isSubscription) from.token else null,
            otid = if (!isSubscription) from.token else null,
            orderId = from.orderId,
            applicationId = applicationId
        )
    }
}
