/*
 * Error codes with fixed English messages; success and other codes have no entry.
 */
package learn.english.lango.billing

/** The store's answer codes (BillingClient.BillingResponseCode) with a message. */
enum class BillingErrorCode(val id: Int, val message: String) {
    SERVICE_DISCONNECTED(-1, "The store is not connected"),
    USER_CANCELED(1, "The purchase was cancelled"),
    ITEM_UNAVAILABLE(4, "The product is not available"),
    DEVELOPER_ERROR(5, "The request was wrong"),
    ERROR(6, "The store failed")
}
