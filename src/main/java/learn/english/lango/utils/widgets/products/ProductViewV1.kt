/*
 * Fills a paywall product card from a ProductConfig, branching on whether the product is a
 * subscription or a one-time in-app purchase. Subscriptions get period labels and a weekly
 * per-period price, then a default or trial layout. Under a special offer, a struck-through old
 * price is added, derived from the highest unit price among all subscriptions and scaled to this
 * product's period. In-app products get lifetime labels and, under a special offer with at least
 * two in-apps, the highest in-app price struck through. The helpers write text and visibility on
 * one shared binding, so a later call overrides an earlier one and the call order decides the
 * final layout.
 */
package learn.english.lango.utils.widgets.products

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import learn.english.lango.utils.extensions.getColorCompat
import learn.english.lango.utils.extensions.strikeThrough
import learn.english.lango.utils.extensions.toSpannableString
import learn.english.lango.R
import learn.english.lango.databinding.ViewProductV1Binding
import learn.english.lango.billing.model.BillingPeriod
import learn.english.lango.billing.model.InAppData
import learn.english.lango.billing.model.SubscriptionData
import learn.english.lango.ui.dialog.paywall.model.ProductConfig
import learn.english.lango.utils.billing.formatPrice
import learn.english.lango.utils.billing.getPeriodString
import learn.english.lango.utils.billing.getPricePerPeriod
import learn.english.lango.utils.billing.getPricePerUnit
import learn.english.lango.utils.billing.getUnitCount
import learn.english.lango.utils.billing.toPriceString

open class ProductViewV1(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs, 0) {

    /**
     * Bound in init to the views just inflated into this layout, and public so callers can reach
     * the child views.
     */
    val binding: ViewProductV1Binding

    init {
        // Inflating with this as the root attaches the layout's views to this ConstraintLayout,
        // which bind then finds by id.
        LayoutInflater.from(context).inflate(R.layout.view_product_v1, this)

        binding = ViewProductV1Binding.bind(this)
    }

    /**
     * Starts from the default layout, then hides the special-offer badge and the per-period line,
     * since an INVALID period has no meaningful breakdown.
     */
    private fun setupSubInvalidUi(productData: SubscriptionData) = setupSubDefaultUi(productData).apply {
        binding.tvSpecialOffer.isGone = true
        binding.tvPerPeriod.isGone = true
    }

    /**
     * Differs from the default layout only in showing the trial description with the trial day
     * count.
     */
    private fun setupSubTrialUi(productData: SubscriptionData) = binding.run {
        tvProductPeriod.text = productData.billingPeriod.getPeriodString(resources,
            resultToLowercase = true)
        tvPrice.text = productData.toPriceString()
        tvTrialDescription.text = resources.getString(R.string.paywall_day_trial,
            productData.trialDaysCount)
        tvPrice.isVisible = true
        tvOldPrice.isGone = true
        tvTrialDescription.isVisible = true
    }

    /**
     * Hides both the old price and the trial description, so any caller that needs either must
     * show it afterwards.
     */
    private fun setupSubDefaultUi(productData: SubscriptionData) = binding.run {
        tvProductPeriod.text = productData.billingPeriod.getPeriodString(resources,
            resultToLowercase = true)
        tvPrice.text = productData.toPriceString()
        tvPrice.isVisible = true
        tvOldPrice.isGone = true
        tvTrialDescription.isGone = true
    }

    /**
     * The casts rely on setData dispatching by type; a null allProducts leaves products null.
     */
    private fun setupSubUi(productConfig: ProductConfig): Unit = binding.run {
        val product = productConfig.product as SubscriptionData
        val products = productConfig.allProducts
            ?.filterIsInstance(SubscriptionData::class.java)

        // The early return means the billing-period label, per-period price and text color are
        // never set for INVALID.
        if (product.billingPeriod == BillingPeriod.INVALID) {
            setupSubInvalidUi(product)
            return
        }

        val billingPeriodRes = when (product.billingPeriod) {
            BillingPeriod.WEEKLY -> R.string.billed_period_week
            BillingPeriod.MONTHLY -> R.string.billed_period_month
            BillingPeriod.QUARTER -> R.string.billed_period_quarter
            BillingPeriod.HALF_YEARLY -> R.string.billed_period_6_months
            BillingPeriod.YEARLY -> R.string.billed_period_year
            BillingPeriod.INVALID -> R.string.billed_period_none
        }
        tvBillingPeriod.text = resources.getString(billingPeriodRes)
        // The per-period price is always expressed per week, whatever this product's own period
        // is.
        tvPerPeriod.text = product.getPricePerPeriod(resources, BillingPeriod.WEEKLY)

        val purpleGoldTextColor =
            if (productConfig.hasSpecialOffer) getColorCompat(context, R.color.plum_500)
            else Color.BLACK
        tvProductPeriod.setTextColor(purpleGoldTextColor)

        if (productConfig.hasSpecialOffer) {
            // The default layout is applied first so the trial setup and old-price display below
            // can override parts of it.
            setupSubDefaultUi(product)

            // If no subscriptions are listed, the card keeps the default layout without a badge or
            // old price, and only this branch applies trial setup under a special offer.
            if (products.isNullOrEmpty().not()) {
                // Chooses the subscription with the highest per-unit price, which may be this
                // product itself.
                val maxDurationPriceSub = products!!.maxByOrNull { it.getPricePerUnit() }

                if (maxDurationPriceSub != null) {
                    // Old price: the highest unit price scaled to this product's billing period
                    val oldPriceValue =
                        maxDurationPriceSub.getPricePerUnit() * product.billingPeriod.getUnitCount()

                    // For example, if the highest per-unit price is 2.00 and this period's unit
                    // count is 12, the struck-through old price reads 24.00 in this product's
                    // currency.
                    tvOldPrice.run {
                        text = formatPrice(product.currency, oldPriceValue).toSpannableString()
                            .apply { strikeThrough() }
                    }

                    // setupSubTrialUi hides tvOldPrice, which is why the visibility line below
                    // must come after it.
                    if (product.isTrial()) {
                        setupSubTrialUi(product)
                    }

                    tvOldPrice.isVisible = true
                    tvSpecialOffer.isVisible = true
                }
            }
        } else if (product.isTrial()) {
            setupSubTrialUi(product)
        } else {
            setupSubDefaultUi(product)
        }
    }

    private fun setupInAppSpecialOfferUi(inApps: List<InAppData>?) = binding.run {
        // A struck-through price needs at least two in-app products to compare.
        if (inApps.isNullOrEmpty().not() && inApps!!.size >= 2) {
            // Uses the highest-priced item's own formatted price, with no scaling, since in-app
            // purchases have no period.
            val maxPriceInApp = inApps.maxByOrNull { it.price }

            if (maxPriceInApp != null) {
                tvOldPrice.run {
                    text = maxPriceInApp.toPriceString().toSpannableString()
                        .apply { strikeThrough() }
                }

                tvOldPrice.isVisible = true
                tvSpecialOffer.isVisible = true
            }
        }
    }

    private fun setupInAppUi(productConfig: ProductConfig) = binding.run {
        val product = productConfig.product as InAppData
        val products = productConfig.allProducts
            ?.filterIsInstance(InAppData::class.java)

        // In-app products are labelled as lifetime with a single payment, replacing the
        // subscription texts.
        tvProductPeriod.setText(R.string.billing_period_lifetime)
        tvBillingPeriod.setText(R.string.billed_period_lifetime)
        tvPerPeriod.setText(R.string.paywall_one_payment)
        tvPrice.text = product.toPriceString()

        if (productConfig.hasSpecialOffer) {
            setupInAppSpecialOfferUi(products)
        }

        binding.tvPrice.isVisible = true
        binding.tvTrialDescription.isGone = true
    }

    fun setData(productConfig: ProductConfig) {
        // Any other product type leaves the card unchanged.
        when (productConfig.product) {
            is SubscriptionData -> setupSubUi(productConfig)
            is InAppData -> setupInAppUi(productConfig)
        }
    }
}
