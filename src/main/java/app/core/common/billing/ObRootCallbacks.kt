package app.core.common.billing

import learn.english.lango.billing.model.Purchase

/** What the onboarding's host hears of the billing on its paywall screens. */
interface ObRootCallbacks {
    fun onPurchasesChanged(purchases: Set<Purchase>)
    fun onPurchasesRestored(purchases: Set<Purchase>)
}
