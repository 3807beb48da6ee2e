/*
 * A store purchase in the backend's shape; only productId and applicationId are required.
 */
package learn.english.lango.data.network.model

data class ApiPurchase(
    val productId: String,
    val purchaseToken: String?,
    val otid: String?,
    val orderId: String?,
    val applicationId: String
)
