package app.domain.interactors

import app.data.network.mapper.PurchaseToApiMapper
import learn.english.lango.billing.model.ProductType
import learn.english.lango.billing.model.Purchase
import learn.english.lango.data.network.LangoApi

/** Records the store's purchases with the backend. */
class PurchaseInteractor(private val api: LangoApi, private val mapper: PurchaseToApiMapper) {
    suspend fun purchase(purchases: Set<Purchase>) = api.sendPurchases(purchases.map { mapper.map(it) })
}

/** A restore brings back what lasts: subscriptions and non-consumables, not consumed products. */
class RestorePurchaseInteractor {
    operator fun invoke(purchases: Set<Purchase>) = purchases.any { it.type != ProductType.CONSUMABLE }
}
