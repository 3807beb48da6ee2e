/*
 * Names BillingPurchase as Purchase and lists the product kinds.
 */
package learn.english.lango.billing.model

import app.purchases.domain.BillingPurchase

typealias Purchase = BillingPurchase

enum class ProductType { SUBSCRIPTION, CONSUMABLE, NON_CONSUMABLE }
