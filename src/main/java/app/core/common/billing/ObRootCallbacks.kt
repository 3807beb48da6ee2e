/*
 * Two callbacks for the paywall host, one for changed purchases and one for restored purchases,
 * each with the set of purchases.
 */
package app.core.common.billing

import learn.english.lango.billing.model.Purchase

/** What a paywall's host (the onboarding, or the in-app paywall screen) hears of its billing. */
interface ObRootCallbacks {
    fun onPurchasesChanged(purchases: Set<Purchase>)
    fun onPurchasesRestored(purchases: Set<Purchase>)
}
