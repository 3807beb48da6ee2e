/*
 * Connects billing, loads details for the ViewModel's ids, stores them in productInfos for
 * purchase and publishes display models to productsData. Only the mapping runs on
 * Dispatchers.Default, and the LiveData value is set after it.
 */
package app.base

import learn.english.lango.billing.model.InAppData
import learn.english.lango.billing.model.ProductType
import learn.english.lango.billing.model.SubscriptionData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LoadProductsJob(private val viewModel: BillingViewModel) {

    suspend fun run() {
        viewModel.billingManager.connect()

        val pending = viewModel.billingManager.loadProductDetails(viewModel.productIds)

        // keep the order in which the product ids were requested
        val productInfos = pending.sortedBy { viewModel.productIds.indexOf(it.productId) }

        viewModel.productInfos.addAll(productInfos)

        val products = withContext(Dispatchers.Default) {
            productInfos.map {
                if (it.type == ProductType.SUBSCRIPTION) SubscriptionData(it) else InAppData(it)
            }
        }

        viewModel.productsData.value = products
    }
}
