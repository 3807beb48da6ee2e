/*
 * Shows a three-product paywall inside a parent fragment, with its title, hero image and
 * close-button tint chosen by the trigger read from the parent's arguments. showLoadingState hides
 * the restore button and rules, gives continue a temporary handler, and calls loadProducts.
 * showProducts then wires the cards and buttons, fills each card, and preselects the middle one.
 * The map from card view id to Product is filled in showProducts and read by the shared card click
 * listener, which passes the chosen product to selectProduct.
 */
package learn.english.lango.presentation.payments

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.core.view.isVisible

import by.kirich1409.viewbindingdelegate.viewBinding

import com.bumptech.glide.Glide

import learn.english.lango.data.billing.ProductIds
import learn.english.lango.databinding.FragmentPaymentLango3Binding
import learn.english.lango.billing.model.Product
import app.core.shared.presentation.payments.ContinueClickListener
import app.core.shared.presentation.payments.RestoreClickListener
import learn.english.lango.presentation.payments.base.BasePaymentFragment
import app.payments.inapp.InAppPaymentsFragmentArgs
import learn.english.lango.ui.dialog.paywall.model.ProductConfig

import learn.english.lango.R
import learn.english.lango.domain.model.ObScreen
import learn.english.lango.domain.model.ScreenData
import learn.english.lango.presentation.onboarding.ObRootFragment
import learn.english.lango.presentation.payments.model.InAppPaymentTrigger
import learn.english.lango.utils.widgets.products.ProductViewV3

import learn.english.lango.utils.extensions.setMargins

class PaymentLango3Fragment : BasePaymentFragment(R.layout.fragment_payment_lango_3) {

    private val binding by viewBinding(FragmentPaymentLango3Binding::bind)
    /**
     * Lazy, so the parent's arguments are read only on first use. requireParentFragment throws if
     * the fragment has no parent at that point.
     */
    private val triggerLazy = lazy { InAppPaymentsFragmentArgs.fromBundle(requireParentFragment().requireArguments()).trigger }
    /**
     * Keyed by card view id, not list index. It is empty until showProducts runs, so a card click
     * before then passes null to selectProduct.
     */
    private val selectedProducts = mutableMapOf<Int, Product>()

    private val productViewIds = listOf(
        R.id.viewProductFirst,
        R.id.viewProductSecond,
        R.id.viewProductThird
    )

    /**
     * Shared by all three cards. It marks only the tapped card as selected, then looks up that
     * card's product by its view id.
     */
    private val productClickListener = View.OnClickListener {
        binding.apply {
            viewProductFirst.isSelected = it.id == R.id.viewProductFirst
            viewProductSecond.isSelected = it.id == R.id.viewProductSecond
            viewProductThird.isSelected = it.id == R.id.viewProductThird
        }
        selectProduct(selectedProducts[it.id])
    }

    /**
     * White for BOOK and black for every other trigger. It is applied to the close button's tint.
     */
    private val tintColorLazy = lazy { if (triggerLazy.value == InAppPaymentTrigger.BOOK) Color.WHITE else Color.BLACK }

    /**
     * The when covers all five triggers. LESSON and CHALLENGE share one title, and ARTICLE and
     * QUOTE share another.
     */
    private val titleResIdLazy = lazy {
        when (triggerLazy.value) {
            InAppPaymentTrigger.LESSON, InAppPaymentTrigger.CHALLENGE -> R.string.lango_3_title_learn_effectively
            InAppPaymentTrigger.ARTICLE, InAppPaymentTrigger.QUOTE -> R.string.lango_3_title_read_without_limits
            InAppPaymentTrigger.BOOK -> R.string.lango_3_title_read_books
        }
    }

    private val imageResIdLazy = lazy {
        // Each trigger has its own image; a new trigger constant must be added here as well.
        when (triggerLazy.value) {
            InAppPaymentTrigger.LESSON -> R.drawable.img_ps_lang_3_lesson
            InAppPaymentTrigger.CHALLENGE -> R.drawable.img_ps_lango_3_challenge
            InAppPaymentTrigger.ARTICLE -> R.drawable.img_ps_lango_3_article
            InAppPaymentTrigger.QUOTE -> R.drawable.img_ps_lang_3_quote
            InAppPaymentTrigger.BOOK -> R.drawable.img_ps_lango_3_book
        }
    }

    override fun getScreenData(): ScreenData {
        return ScreenData(
            screen = ObScreen.PAYMENTS_LANGO3,
            productsIds = listOf(
                ProductIds.PRODUCT_1_MONTH_3_DAYS.productId,
                ProductIds.PRODUCT_YEAR_3_DAYS.productId,
                ProductIds.PRODUCT_6_MONTH_3_DAYS.productId
            )
        )
    }

    /**
     * True only when the grandparent is an ObRootFragment. A missing parent gives false.
     */
    override fun isInOnboarding(): Boolean = parentFragment?.parentFragment is ObRootFragment

    override fun getTrigger() = triggerLazy.value

    override fun getCloseButtonId() = R.id.btnClose

    override fun getRulesViewId() = R.id.tvRules

    override fun showLoadingState() {
        binding.apply {
            btnRestore.isVisible = false
            tvRules.isVisible = false

            // While loading, continue shows the empty-state label and calls continuePurchase
            // directly. showProducts later replaces this listener.
            btnContinue.setText(R.string.empty_state_btn)
            btnContinue.setOnClickListener { continuePurchase() }
        }

        loadProducts()
    }

    override fun showProducts(products: List<Product>) {
        binding.apply {
            // With an empty list nothing is wired or revealed, so the loading-state continue
            // handler stays in place.
            if (products.isNotEmpty()) {
                binding.apply {
                    viewProductFirst.setOnClickListener(productClickListener)
                    viewProductSecond.setOnClickListener(productClickListener)
                    viewProductThird.setOnClickListener(productClickListener)

                    btnContinue.setOnClickListener(ContinueClickListener(this, this@PaymentLango3Fragment))
                    btnRestore.setOnClickListener(RestoreClickListener(this@PaymentLango3Fragment))

                    btnContinue.isEnabled = true
                    btnRestore.isEnabled = true
                }

                // Deferred with post, so the pulse starts on a later main-thread pass rather than
                // inside this call.
                pulseContainer.post {
                    pulseContainer.pulse(btnContinue)
                }

                vProducts.isVisible = true
                tvRules.isVisible = true
                btnRestore.isVisible = true
                btnContinue.setText(R.string.tongo_ps2_try_3days_free)

                // Expects at most three products. Index 0, 1 and 2 map to the first, second and
                // third card.
                products.forEachIndexed { index, product ->
                    val productViewId = productViewIds[index]
                    selectedProducts[productViewId] = product
                    // Only index 1 is highlighted, and only that card also receives the full
                    // product list. The other cards get null.
                    val highlighted = index == 1
                    val data = ProductConfig(
                        product,
                        highlighted,
                        if (highlighted) products else null
                    )
                    vProducts.findViewById<ProductViewV3>(productViewId)!!.setData(data)
                }

                // Simulates a tap on the middle card, so it starts selected and selectProduct
                // receives its product just as it would on a user tap.
                viewProductSecond.performClick()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tvTitle.setText(titleResIdLazy.value)
        binding.btnClose.imageTintList = ColorStateList.valueOf(tintColorLazy.value)
        with(binding) {
            Glide.with(ivPaymentImage).load(imageResIdLazy.value).centerCrop().into(ivPaymentImage)
        }

        // The progress overlay follows the view model's loading flag. It is observed with the view
        // lifecycle, so updates stop when the view is destroyed.
        viewModel.loadingState.observe(viewLifecycleOwner) {
            binding.viewProgress.isVisible = it
        }
    }

    override fun applyInsets(left: Int, top: Int, right: Int, bottom: Int) {
        // The top margin is the base spacing plus the top inset. For example, if space_xxsmall
        // were 8px and the inset 24px, the margin would be 32px.
        binding.btnClose.setMargins(top = resources.getDimensionPixelSize(R.dimen.space_xxsmall) + top)
        // Only the bottom padding is replaced, by the bottom inset. Left, top and right padding
        // keep their values, and the left and right insets are not used.
        binding.scrollView.setPadding(binding.scrollView.paddingLeft, binding.scrollView.paddingTop, binding.scrollView.paddingRight, bottom)
    }
}
