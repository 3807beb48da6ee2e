/*
 * Renders a paywall product card from a ProductConfig, showing the period as a number plus a
 * label, the full price with billing wording, and a monthly price. setData sends subscriptions to
 * setupSubUi and one-time purchases to setupInAppUi. Both build price texts with formatPrice,
 * which sets the currency symbol and the cents to a fixed dp size. Both compare the product with
 * the most expensive entry of its type in the config's product list to fill tvMonthlyPriceCrossed
 * and a percentage-saved label. Here hasSpecialOffer only switches the period texts to bold
 * appearances, while the discount views depend on the product list alone.
 */
package learn.english.lango.utils.widgets.products

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import learn.english.lango.ui.dialog.paywall.model.ProductConfig
import learn.english.lango.databinding.ViewProductV4Binding
import learn.english.lango.billing.model.BillingPeriod
import learn.english.lango.billing.model.InAppData
import learn.english.lango.billing.model.SubscriptionData
import learn.english.lango.utils.billing.filterByType
import learn.english.lango.utils.billing.getCurrency
import learn.english.lango.utils.billing.getMonthlyPrice
import learn.english.lango.utils.billing.getPeriodCount
import learn.english.lango.utils.billing.getPeriodLabel
import learn.english.lango.utils.billing.roundPercent
import learn.english.lango.R

class ProductViewV4(context: Context, attrs: AttributeSet?) :
	ConstraintLayout(context, attrs, 0)
{
	/**
	 * The two-argument inflate adds the layout's views directly to this ConstraintLayout, and the
	 * binding is public for callers.
	 */
	val binding = ViewProductV4Binding.inflate(LayoutInflater.from(context), this)

	private fun setupSubUi(productConfig: ProductConfig) {
		val billingGateway = productConfig.products
		val product = productConfig.product as SubscriptionData
		val specialOfferProduct =
			billingGateway?.filterByType(SubscriptionData::class.java)
		val billingPeriod = product.billingPeriod
		// getPeriodCount(true) is also the multiplier for the reference price below, so the shown
		// count and the discount math use the same number.
		binding.tvBillingPeriodValue.text = billingPeriod.getPeriodCount(true).toString()
		binding.tvBillingPeriod.text = billingPeriod.getPeriodLabel(resources, shortLabel = true, needSingle = true)
		// 7 and 10 are the dp sizes for the symbol and cents of the full price and of the monthly
		// price.
		val price = formatPrice(product.getCurrency(), product.price, 7)
		val priceByPeriodBuilder = SpannableStringBuilder(price).append(", ")
		val stringRes = when (billingPeriod) {
			BillingPeriod.WEEKLY -> R.string.billed_period_week
			BillingPeriod.MONTHLY -> R.string.billed_period_month
			BillingPeriod.QUARTER -> R.string.billed_period_quarter
			BillingPeriod.HALF_YEARLY -> R.string.billed_period_half_yearly
			BillingPeriod.YEARLY -> R.string.billed_period_year
			BillingPeriod.INVALID -> R.string.billed_period_none
		}
		priceByPeriodBuilder.append(resources.getString(stringRes))
		binding.tvPriceByPeriod.text = SpannableString.valueOf(priceByPeriodBuilder)
		binding.tvMonthlyPrice.text = formatPrice(product.getCurrency(), product.getMonthlyPrice(), 10)
		if (specialOfferProduct != null && specialOfferProduct.isNotEmpty()) {
			val hasSpecialOffer = productConfig.hasSpecialOffer
			// Unlike ProductViewV3, the reference is chosen by computed monthly price, so
			// subscriptions of different lengths are compared per month.
			val monthlyMaxProduct: SubscriptionData? = specialOfferProduct.maxByOrNull { it.getMonthlyPrice() }
			if (monthlyMaxProduct != null) {
				val monthlyPrice = monthlyMaxProduct.getMonthlyPrice()
				// Price of this product's period at the highest monthly rate
				val price = monthlyPrice * billingPeriod.getPeriodCount(true)
				// Example: a monthly reference of 5.00 over a count of 12 gives 60.00. A product
				// price of 30.00 then yields a ratio of 50, and percentOff is 100 minus that
				// rounded ratio.
				val percentOff = (100 - (product.price / price * 100).roundPercent())
				// The crossed value is the reference's monthly rate, not the scaled period price
				// used for the percentage.
				binding.tvMonthlyPriceCrossed.text = formatPrice(product.getCurrency(), monthlyPrice, 7)
				binding.tvSpecialOffer.text = resources.getString(R.string.paywall_save_percent, percentOff)
				binding.groupPriceWithoutDiscount.visibility = View.VISIBLE
				binding.tvSpecialOffer.visibility = View.VISIBLE
				// hasSpecialOffer only restyles the period texts. The discount views above are
				// shown whenever the list holds a subscription.
				if (hasSpecialOffer) {
					binding.tvBillingPeriodValue.setTextAppearance(R.style.TextAppearance_Heading3_Bold)
					binding.tvBillingPeriod.setTextAppearance(R.style.TextAppearance_Body1_Bold)
				}
			}
		}
	}

	// Sizes the currency symbol and the last three characters (the decimal part) in dp
	fun formatPrice(currency: String, price: Double, textSize: Int): CharSequence {
		// Example: currency "$" and price 9.5 give "$9.50", and the spans cover "$" (0 to 1) and
		// ".50" (2 to 5). The number follows the default locale, so the separator may be a comma,
		// but %.2f keeps it and both digits in the last three characters.
		val formattedPrice = "%s%.2f".format(currency, price)
		return SpannableString(formattedPrice).apply {
			setSpan(
				AbsoluteSizeSpan(textSize, true), 0, currency.length,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
			)
			setSpan(
				AbsoluteSizeSpan(textSize, true), formattedPrice.length - 3, formattedPrice.length,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
			)
		}
	}

	/**
	 * A lifetime purchase has no numeric period, so tvBillingPeriodValue is cleared and the
	 * one-time price goes in the monthly-price slot.
	 */
	private fun setupInAppUi(productConfig: ProductConfig) = with(binding) {
		val product = productConfig.product as InAppData
		val billingGateway = productConfig.products
		val specialOfferProduct =
			billingGateway?.filterByType(InAppData::class.java)
		tvPriceByPeriod.setText(R.string.billed_period_lifetime)
		tvBillingPeriodValue.text = ""
		tvBillingPeriod.setText(R.string.billing_period_lifetime)
		tvPricePeriod.setText(R.string.paywall_one_payment)
		tvMonthlyPrice.text = formatPrice(product.getCurrency(), product.price, 10)
		if (productConfig.hasSpecialOffer) {
			tvBillingPeriodValue.setTextAppearance(R.style.TextAppearance_Heading3_Bold)
			tvBillingPeriod.setTextAppearance(R.style.TextAppearance_Body1_Bold)
		}
		// return@with leaves the with block, which is the whole expression body, so nothing below
		// runs. With fewer than two in-app products there is nothing to compare against.
		if (specialOfferProduct == null || specialOfferProduct.isEmpty())
			return@with
		if (specialOfferProduct.size < 2)
			return@with
		val defaultOldValue = specialOfferProduct.maxByOrNull { it.price }
		if (defaultOldValue != null) {
			// Example: a product price of 20.00 against a maximum of 40.00 gives a ratio of 50,
			// and the saving is 100 minus that rounded value. If the card's own product is the
			// maximum, the ratio is 100.
			val percentOff =
				(100 - (product.price / defaultOldValue.price * 100).roundPercent())
			tvMonthlyPriceCrossed.text = formatPrice(product.getCurrency(), defaultOldValue.price, 7)
			tvSpecialOffer.text = resources.getString(R.string.paywall_save_percent, percentOff)
			groupPriceWithoutDiscount.visibility = View.VISIBLE
			tvSpecialOffer.visibility = View.VISIBLE
		}
	}

	/**
	 * A product of any other type leaves the card unchanged.
	 */
	fun setData(productConfig: ProductConfig) {
		when (val product = productConfig.product) {
			is SubscriptionData -> setupSubUi(productConfig)
			is InAppData -> setupInAppUi(productConfig)
		}
	}
}
