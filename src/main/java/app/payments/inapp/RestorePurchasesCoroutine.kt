/*
 * Restores a set of purchases through the view model's interactor and, when the restore succeeds,
 * records them again as purchases. It then logs one analytics event per purchase.
 */
package app.payments.inapp

import learn.english.lango.billing.model.Purchase
import learn.english.lango.R
import learn.english.lango.utils.exceptions.AppException

class RestorePurchasesCoroutine(
    private val viewModel: InAppPaymentsViewModel,
    private val purchases: Set<Purchase>,
) {
    suspend operator fun invoke() {
        // An empty set fails before any interactor call, with an AppException carrying a string
        // resource.
        if (purchases.isEmpty()) throw AppException(R.string.paywall_restore_no_subscriptions)

        val isRestored = viewModel.restorePurchaseInteractor(purchases)

        if (isRestored) {
            // This returns a launched Job without awaiting it.
            viewModel.purchase(purchases)
        }

        // Logging runs whether or not the restore succeeded.
        val screenFieldValue = viewModel.inAppPaymentType.name
        purchases.forEach {
            viewModel.analyticsManager.logEvent(
                "unlock__any_plan__restore",
                mapOf("product" to it.productId, "screen" to screenFieldValue)
            )
        }
    }
}
