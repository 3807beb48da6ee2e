/*
 * A purchase-to-type function that ignores its purchase and always returns the product type it was
 * built with.
 */
package app.purchases.data

import learn.english.lango.billing.model.ProductType

import com.android.billingclient.api.Purchase

internal class PurchaseTypeLambda(private val productType: ProductType) : (Purchase) -> ProductType {
    override fun invoke(purchase: Purchase): ProductType {
        return productType
    }

}
