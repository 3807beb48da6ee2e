/*
 * Fills one paywall product card from a ProductConfig, depending on whether the product is a
 * subscription or a one-time in-app purchase. setData is the only public entry point and routes to
 * setupSubUi or setupInAppUi, which write texts and visibility into the shared binding.
 * Subscriptions with an INVALID period take a reduced path. When the config marks a special offer,
 * the card can also show a styled old price taken from the priciest product of the same type in
 * the config's product list. All setup methods write to the same views, so a later call in one
 * pass overrides visibility set earlier.
 */
package learn.english.lango.utils.widgets.products

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import learn.english.lango.ui.dialog.paywall.model.ProductConfig
import learn.english.lango.databinding.ViewProductV3Binding
import learn.english.lango.billing.model.BillingPeriod
import learn.english.lango.billing.model.InAppData
import learn.english.lango.billing.model.SubscriptionData
import learn.english.lango.utils.billing.filterByType
import learn.english.lango.utils.billing.getMonthsMultiplier
import learn.english.lango.utils.billing.getPeriodLabel
import learn.english.lango.utils.billing.getPricePerPeriod
import learn.english.lango.utils.billing.getPriceText
import learn.english.lango.utils.billing.priceValue
import learn.english.lango.utils.billing.toPriceWithCurrency
import learn.english.lango.R
import learn.english.lango.utils.extensions.setSpanStyle
import learn.english.lango.utils.extensions.toSpannable

class ProductViewV3(context: Context, attrs: AttributeSet?) :
	ConstraintLayout(context, attrs, 0)
{
	/**
	 * The two-argument inflate adds the layout's views directly to this ConstraintLayout, and the
	 * binding is public so callers can reach the views.
	 */
	val binding = ViewProductV3Binding.inflate(LayoutInflater.from(context), this)

	private fun setupSubUi(productConfig: ProductConfig) {
		val billingGateway = productConfig.products
		val product = productConfig.product as SubscriptionData
		val specialOfferProduct =
			billingGateway?.filterByType(SubscriptionData::class.java)
		val billingPeriod = product.billingPeriod
		// An INVALID period gets no billed-period text and no per-month price, and
		// setupSubInvalidUi also hides the per-period line.
		if (billingPeriod == BillingPeriod.INVALID) {
			setupSubInvalidUi(product)
			return
		}
		// The INVALID branch is never reached after the early return, but it keeps the when
		// exhaustive.
		val stringRes = when (billingPeriod) {
			BillingPeriod.WEEKLY -> R.string.billed_period_week
			BillingPeriod.MONTHLY -> R.string.billed_period_month
			BillingPeriod.QUARTER -> R.string.billed_period_quarter
			BillingPeriod.HALF_YEARLY -> R.string.billed_period_half_yearly
			BillingPeriod.YEARLY -> R.string.billed_period_year
			BillingPeriod.INVALID -> R.string.billed_period_none
		}
		binding.tvBillingPeriod.text = resources.getString(stringRes)
		binding.tvPerPeriod.text = product.getPricePerPeriod(resources, BillingPeriod.MONTHLY)
		// With a special offer, the default layout is applied first and then overridden. The old
		// price and the offer label appear only if the config's list holds at least one
		// subscription.
		if (productConfig.hasSpecialOffer) {
			setupSubDefaultUi(product)
			if (specialOfferProduct != null && specialOfferProduct.isNotEmpty()) {
				// Example: with priceValue 4.99 and 9.99, the 9.99 entry is chosen, and that value
				// times this period's month multiplier becomes the old price in this product's
				// currency.
				val monthlyMaxProduct: SubscriptionData? = specialOfferProduct.maxByOrNull { it.priceValue }
				if (monthlyMaxProduct != null) {
					// Old price: the most expensive per-month offer scaled to this product's period
					val special = monthlyMaxProduct.priceValue * billingPeriod.getMonthsMultiplier()
					val formattedSpecial = toPriceWithCurrency(product.currency, special).toSpannable()
					formattedSpecial.setSpanStyle()
					binding.tvOldPrice.text = formattedSpecial
					// setupSubTrialUi hides tvOldPrice and tvSpecialOffer, so the two visibility
					// lines below must stay after it or the offer would vanish for trial products.
					if (product.isTrial()) setupSubTrialUi(product)
					binding.tvOldPrice.visibility = View.VISIBLE
					binding.tvSpecialOffer.visibility = View.VISIBLE
				}
			}
		}
		else if (product.isTrial()) setupSubTrialUi(product)
		else setupSubDefaultUi(product)
	}

	private fun setupSubDefaultUi(productData: SubscriptionData) = with(binding) {
		tvProductPeriod.text = productData.billingPeriod.getPeriodLabel(resources, true)
		tvPrice.text = productData.getPriceText()
		tvPrice.visibility = View.VISIBLE
		tvOldPrice.visibility = View.GONE
		tvSpecialOffer.visibility = View.GONE
	}

	private fun setupSubTrialUi(productData: SubscriptionData) = with(binding) {
		tvProductPeriod.text = productData.billingPeriod.getPeriodLabel(resources, true)
		tvPrice.text = productData.getPriceText()
		tvSpecialOffer.visibility = View.GONE
		tvPrice.visibility = View.VISIBLE
		tvOldPrice.visibility = View.GONE
	}

	/**
	 * Reuses the default layout, then also hides the per-period line, which setupSubUi never fills
	 * for INVALID products.
	 */
	private fun setupSubInvalidUi(productData: SubscriptionData) = with(binding) {
		setupSubDefaultUi(productData)
		tvSpecialOffer.visibility = View.GONE
		tvPerPeriod.visibility = View.GONE
	}

	private fun setupInAppUi(productConfig: ProductConfig) = with(binding) {
		val product = productConfig.product as InAppData
		val billingGateway = productConfig.products
		val specialOfferProduct =
			billingGateway?.filterByType(InAppData::class.java)
		tvProductPeriod.setText(R.string.billing_period_lifetime)
		tvBillingPeriod.setText(R.string.billed_period_lifetime)
		tvPerPeriod.setText(R.string.paywall_one_payment)
		tvPrice.text = product.getPriceText()
		// Without a special offer only the label is hidden, and tvOldPrice keeps the visibility it
		// already has.
		if (productConfig.hasSpecialOffer) setupInAppSpecialOfferUi(specialOfferProduct)
		else tvSpecialOffer.visibility = View.GONE
		tvPrice.visibility = View.VISIBLE
	}

	private fun setupInAppSpecialOfferUi(specialOfferProduct: List<InAppData>?) = with(binding) {
		// The old price appears only when at least two in-app products exist. The priciest one
		// supplies it, and that can be the card's own product.
		if (specialOfferProduct != null && specialOfferProduct.size >= 2) {
			val defaultOldValue = specialOfferProduct.maxByOrNull { it.price }
			if (defaultOldValue != null) {
				val formattedSpecial = defaultOldValue.getPriceText().toSpannable()
				formattedSpecial.setSpanStyle()
				tvOldPrice.text = formattedSpecial
				tvOldPrice.visibility = View.VISIBLE
				tvSpecialOffer.visibility = View.VISIBLE
			}
		}
	}

	/**
	 * A product that is neither SubscriptionData nor InAppData leaves the card unchanged.
	 */
	fun setData(productConfig: ProductConfig) {
		when (val product = productConfig.product) {
			is SubscriptionData -> setupSubUi(productConfig)
			is InAppData -> setupInAppUi(productConfig)
		}
	}
}
