/*
 * Wraps store product details for the paywalls, turning ISO 8601 period strings into a
 * BillingPeriod and a trial day count.
 */
package learn.english.lango.billing.model

import app.purchases.domain.ProductDetails

/** How often a subscription bills, from its ISO 8601 period. */
enum class BillingPeriod(val iso: String, val months: Double) {
    /**
     * months gives each period in months; a week is 12/52 ≈ 0.23.
     */
    WEEKLY("P1W", 12 / 52.0), MONTHLY("P1M", 1.0), QUARTER("P3M", 3.0), HALF_YEARLY("P6M", 6.0), YEARLY("P1Y", 12.0), INVALID("", 0.0);

    companion object {
        /**
         * Any period not listed, such as P2M, gives INVALID.
         */
        fun of(iso: String) = values().firstOrNull { it.iso == iso && it != INVALID } ?: INVALID
    }
}

/** A product the paywalls show. */
sealed class Product(val details: ProductDetails) {
    val productId get() = details.productId
    val price get() = details.priceAmount
    val currency get() = details.priceCurrencyCode
}

class SubscriptionData(details: ProductDetails) : Product(details) {
    val billingPeriod get() = BillingPeriod.of(details.subscriptionPeriod)

    /** Days of the free trial (P3D → 3), 0 without one. */
    val trialDaysCount get() = Regex("P(\\d+)D").find(details.freeTrialPeriod)?.groupValues?.get(1)?.toInt() ?: 0

    /**
     * A trial given in weeks, such as P1W, does not match P(\d+)D, so it counts as no trial.
     */
    fun isTrial() = trialDaysCount > 0
}

class InAppData(details: ProductDetails) : Product(details)
