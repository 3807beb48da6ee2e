package learn.english.lango.billing.model

data class Purchase(val productId: String?, val type: ProductType, val token: String, val orderId: String?)

enum class ProductType { SUBSCRIPTION, CONSUMABLE, NON_CONSUMABLE }
