/*
 * Pairs a billing Product with the flags of a paywall card; allProducts returns the products list
 * as it was given, null by default.
 */
package learn.english.lango.ui.dialog.paywall.model

import learn.english.lango.billing.model.Product

/** A product card's data: its product, whether it is the offer to stand out, and the products to compare it with. */
data class ProductConfig(val product: Product, val hasSpecialOffer: Boolean = false, val products: List<Product>? = null) {
    val allProducts get() = products
}
