/*
 * Handles store purchases after the billing flow: it records them with the backend and decides
 * whether a restore brought anything back.
 */
package app.domain.interactors

import app.data.network.mapper.PurchaseToApiMapper
import app.data.repositories.CoursesRepository
import learn.english.lango.billing.model.ProductType
import learn.english.lango.billing.model.Purchase
import learn.english.lango.data.network.LangoApi

/** Records the store's purchases with the backend, then loads the courses again: what premium unlocks shows at once. */
class PurchaseInteractor(private val api: LangoApi, private val mapper: PurchaseToApiMapper, private val courses: CoursesRepository) {
    suspend fun purchase(purchases: Set<Purchase>) {
        // If sending fails, the exception propagates and the courses are not refreshed.
        api.sendPurchases(purchases.map { mapper.map(it) })
        courses.refreshCourses()
    }
}

/** A restore brings back what lasts: subscriptions and non-consumables, not consumed products. */
class RestorePurchaseInteractor {
    /**
     * An empty set, or one holding only consumables, gives false.
     */
    operator fun invoke(purchases: Set<Purchase>) = purchases.any { it.type != ProductType.CONSUMABLE }
}
