/*
 * Shows a special-offer paywall that weighs two products against each other and sells the cheaper
 * one at a displayed discount. buildScreenData picks which product ids are requested from the
 * flavor's store, and showProducts or showEmptyState then fills the layout from the result.
 * Purchases and restores go through billingViewModel, whose loadingState drives the progress
 * overlay. A confetti burst and a pulse on the continue button play once the views are laid out,
 * and applyInsets keeps the close button and content clear of the system bars.
 */
package learn.english.lango.presentation.payments

import android.os.Bundle
import android.view.View
import androidx.core.view.doOnPreDraw
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import by.kirich1409.viewbindingdelegate.viewBinding
import com.bumptech.glide.Glide
import learn.english.lango.utils.billing.getPriceText
import learn.english.lango.utils.extensions.updateMargins
import nl.dionsegijn.konfetti.models.Shape
import kotlin.math.ceil
import learn.english.lango.BuildConfig
import learn.english.lango.R
import learn.english.lango.presentation.payments.base.BasePaymentFragment
import learn.english.lango.data.billing.ProductIds
import learn.english.lango.databinding.FragmentPaymentOffer1Binding
import learn.english.lango.domain.model.ObScreen
import learn.english.lango.domain.model.ScreenData
import learn.english.lango.billing.model.BillingPeriod
import learn.english.lango.billing.model.Product
import learn.english.lango.billing.model.SubscriptionData
import nl.dionsegijn.konfetti.ParticleSystem
import nl.dionsegijn.konfetti.models.Size


/**
 * The defaults bind the close button and rules text to this layout's own views and force the light
 * theme.
 */
class PaymentOffer1Fragment(
    private val closeButtonId: Int = R.id.btnClose,
    private val rulesTextViewId: Int = R.id.tvRules,
    private val forceLightMode: Boolean = true
) : BasePaymentFragment(R.layout.fragment_payment_offer_1) {
    private val binding by viewBinding(FragmentPaymentOffer1Binding::bind)

    override fun getCloseButtonId() = closeButtonId

    override fun buildScreenData() : ScreenData {
        return ScreenData(
            screen = ObScreen.PAYMENTS_OFFER_1,
            // Google builds offer yearly subscriptions, other stores offer lifetime purchases
            productsIds = if (BuildConfig.FLAVOR_source == "google") {
                listOf(
                    ProductIds.PRODUCT_YEAR_EXPENSIVE.productId,
                    ProductIds.PRODUCT_YEAR_CHEAP.productId
                )
            } else {
                listOf(
                    ProductIds.LIFETIME_EXPENSIVE.productId,
                    ProductIds.LIFETIME.productId
                )
            }
        )
    }

    override fun isForceLightMode() = forceLightMode

    override fun getRulesTextViewId() = rulesTextViewId

    /**
     * Without products there is nothing to buy, so restore and the description are hidden and the
     * continue button only closes the screen.
     */
    override fun showEmptyState() = with(binding) {
        btnRestore.isVisible = false
        tvDescription.isVisible = false
        btnContinue.setText(R.string.empty_state_btn)
        btnContinue.setOnClickListener { closeScreen() }
    }

    override fun showProducts(products: List<Product>) {
        with(binding) {
            // Any list other than exactly two products falls back to the empty state, because the
            // offer needs one cheaper and one dearer product.
            if (products.isEmpty() || products.size != 2) {
                showEmptyState()
                return
            }

            // Posting defers the pulse until the container has laid out btnContinue.
            pulseContainer.post {
                pulseContainer.pulse(btnContinue)
            }

            tvDescription.isVisible = true
            btnRestore.isVisible = true
            btnContinue.setText(R.string.special_offer_1_claim_offer)

            // On equal prices the cheaper product is the first in the list, and the other product
            // is the first one with a different id.
            val minProduct = products.minByOrNull { it.price } ?: products.first()
            val maxProduct = products.first { it.productId != minProduct.productId }

            // Discount of the cheaper product relative to the other one, in percent
            val offer = (maxProduct.price - minProduct.price) / maxProduct.price * 100

            val price = minProduct.getPriceText()
            // Subscriptions get a period-specific text with the price, and any other product
            // counts as an unlimited purchase; INVALID shows a text without the price.
            tvDescription.text = when (minProduct) {
                is SubscriptionData -> when (minProduct.billingPeriod) {
                    BillingPeriod.WEEKLY -> getString(R.string.special_offer_1_description_weekly, price)
                    BillingPeriod.MONTHLY -> getString(R.string.special_offer_1_description_monthly, price)
                    BillingPeriod.QUARTER -> getString(R.string.special_offer_1_description_3_months, price)
                    BillingPeriod.HALF_YEARLY -> getString(R.string.special_offer_1_description_6_months, price)
                    BillingPeriod.YEARLY -> getString(R.string.special_offer_1_description_yearly, price)
                    BillingPeriod.INVALID -> getString(R.string.billing_period_none)
                }
                else -> getString(R.string.special_offer_1_description_unlimited, price)
            }

            tvOldPrice.text = maxProduct.getPriceText()
            // Rounding up keeps small discounts visible, e.g. 39.99 against 19.99 gives 50.01,
            // shown as "-51%".
            tvOfferPercent.text = "-${ceil(offer).toInt()}%"


            // Only the cheaper product is bought, tagged with the "continue" source.
            btnContinue.setOnClickListener {
                billingViewModel().purchase(requireActivity(), minProduct.productId, "continue")
            }
            btnRestore.setOnClickListener {
                billingViewModel().restorePurchases()
            }
            // The buttons are enabled only once real products are bound, so clicks can't reach a
            // missing offer.
            btnContinue.isEnabled = true
            btnRestore.isEnabled = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            Glide.with(ivBackground).load(R.drawable.bg_offer_1).centerCrop().into(ivBackground)
            // Waiting for pre-draw means ivCloud.y holds its laid-out position, so the burst of
            // 350 particles starts at the cloud, centred horizontally on the screen.
            ivCloud.doOnPreDraw {
                ParticleSystem(konfettiView)
                    .addColors(resources.getIntArray(R.array.konfetti_colors).toList())
                    .setSpeed(1f, 10f)
                    .setDirection(0.0, 360.0)
                    .setFadeOutEnabled(true)
                    .setTimeToLive(1500L)
                    .addShapes(Shape.Square)
                    .addSizes(Size(4), Size(8))
                    .setPosition(resources.displayMetrics.widthPixels / 2f, ivCloud.y)
                    .setFadeOutEnabled(true)
                    .burst(350)
            }
            // Observing with viewLifecycleOwner ties the progress updates to the view's lifetime
            // rather than the fragment's.
            billingViewModel().loadingState.observe(viewLifecycleOwner) { isLoading ->
                viewProgress.isVisible = isLoading
            }
        }
    }

    /**
     * The top inset goes to the close button's margin and to the content padding; the bottom inset
     * pads the content only.
     */
    override fun applyInsets(left: Int, top: Int, right: Int, bottom: Int) = with(binding) {
        btnClose.updateMargins(top = top)
        content.updatePadding(top = top, bottom = bottom)
    }
}
