/*
 * Drives a paywall screen that offers three subscription products through BasePaymentFragment.
 * getScreenData picks the three product ids to request. showProducts then binds the returned
 * products to the three product views in list order and records each one in productsById. It also
 * wires the buttons and preselects the second view, whose click listener hands the matching
 * product to setSubscription. onViewCreated fills the header image, the trial or instant header
 * and the subtitle, and mirrors the view model's loading state onto a progress view.
 */
package learn.english.lango.presentation.payments

import android.os.Bundle
import android.view.View
import androidx.core.view.updatePadding
import learn.english.lango.billing.model.Product
import learn.english.lango.data.billing.ProductIds
import learn.english.lango.databinding.FragmentPaymentLango4Binding
import app.core.shared.presentation.payments.ContinueClickListener
import learn.english.lango.presentation.payments.base.mixed.BasePaymentFragment
import learn.english.lango.ui.dialog.paywall.model.ProductConfig
import by.kirich1409.viewbindingdelegate.viewBinding
import com.bumptech.glide.Glide
import learn.english.lango.R
import learn.english.lango.domain.model.ObScreen
import learn.english.lango.domain.model.ScreenData
import learn.english.lango.domain.model.onboarding.TargetLevel
import learn.english.lango.presentation.onboarding.ObRootFragment
import learn.english.lango.utils.extensions.asHtml
import learn.english.lango.utils.extensions.replacePlaceholder
import learn.english.lango.utils.extensions.setMargins
import learn.english.lango.utils.widgets.products.ProductViewV4

class PaymentLango4Fragment : BasePaymentFragment(R.layout.fragment_payment_lango_4) {
    override val closeButtonId = R.id.btnClose
    override val rulesViewId = R.id.tvRules
    private val binding by viewBinding(FragmentPaymentLango4Binding::bind)

    // Product shown by each product view, keyed by the view id
    private val productsById = mutableMapOf<Int, Product>()
    /**
     * Index i of the products list is bound to the view at productViewIds[i], so any product past
     * the third gets no view.
     */
    private val productViewIds = listOf(R.id.viewProductFirst, R.id.viewProductSecond, R.id.viewProductThird)
    /**
     * Read from the arguments on first use; falls back to B1 when the argument is missing or is
     * not a TargetLevel.
     */
    private val targetLevel by lazy {
        (requireArguments().getSerializable("ARG_TARGET_LEVEL") as? TargetLevel) ?: TargetLevel.B1
    }
    /**
     * Marks only the clicked view as selected and passes its product on; a view with no bound
     * product yet gives setSubscription a null.
     */
    private val productClickListener = View.OnClickListener { view ->
        binding.viewProductFirst.isSelected = view.id == R.id.viewProductFirst
        binding.viewProductSecond.isSelected = view.id == R.id.viewProductSecond
        binding.viewProductThird.isSelected = view.id == R.id.viewProductThird
        setSubscription(productsById[view.id])
    }

    override fun getScreenData(): ScreenData {
        // The screen is fixed to the trial value here, so isTrial is true and the trial ids are
        // requested in the order month, year, six months.
        val screen = ObScreen.PAYMENTS_LANGO4_TRIAL
        val isTrial = screen == ObScreen.PAYMENTS_LANGO4_TRIAL
        return ScreenData(
            screen = screen,
            productsIds = listOf(
                if (isTrial) ProductIds.PRODUCT_1_MONTH_3_DAYS.productId else ProductIds.PRODUCT_MONTH.productId,
                if (isTrial) ProductIds.PRODUCT_YEAR_3_DAYS.productId else ProductIds.PRODUCT_YEAR.productId,
                if (isTrial) ProductIds.PRODUCT_6_MONTH_3_DAYS.productId else ProductIds.PRODUCT_6_MONTH.productId
            )
        )
    }

    /**
     * True only when the grandparent fragment is an ObRootFragment.
     */
    override fun isInOnboarding() = parentFragment?.parentFragment is ObRootFragment

    override fun setupButtons() {
        with(binding) {
            btnRestore.visibility = View.GONE
            tvRules.visibility = View.GONE
            btnContinue.setText(R.string.empty_state_btn)
            // Before products are shown, continuing just closes the screen; showProducts later
            // replaces this listener.
            btnContinue.setOnClickListener { close() }
        }
        merchOb()
    }

    override fun showProducts(products: List<Product>) {
        // An empty list returns before any listener, visibility or selection change.
        if (products.isEmpty()) return
        with(binding) {
            viewProductFirst.setOnClickListener(productClickListener)
            viewProductSecond.setOnClickListener(productClickListener)
            viewProductThird.setOnClickListener(productClickListener)
            btnContinue.setOnClickListener(ContinueClickListener(this, this@PaymentLango4Fragment))
            btnRestore.setOnClickListener { restorePurchases() }
            btnBack.setOnClickListener { back() }

            btnContinue.isEnabled = true
            btnRestore.isEnabled = true
            vProducts.visibility = View.VISIBLE
            tvRules.visibility = View.VISIBLE
            btnRestore.visibility = View.VISIBLE
            val actionText =
                if (currentScreenData().screen == ObScreen.PAYMENTS_LANGO4_TRIAL) R.string.tongo_ps2_b_try_free else R.string.common_continue
            btnContinue.setText(actionText)
            // With two products, for example, the first and second views are bound, and the third
            // view's id never enters productsById.
            products.forEachIndexed { index, product ->
                val viewId = productViewIds.getOrNull(index) ?: return@forEachIndexed
                productsById[viewId] = product
                // The second slot is flagged popular, and every slot except the first gets the
                // whole list as its pricing config.
                val isPopular = index == 1
                val pricingConfig = if (index != 0) products else null
                // Throws if the id is not found under vProducts.
                vProducts.findViewById<ProductViewV4>(viewId)!!
                    .setData(ProductConfig(product, isPopular, pricingConfig))
            }
        }
        // Goes through productClickListener, so setSubscription receives the product at index 1,
        // or null when only one product came back.
        binding.viewProductSecond.performClick()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            val screenConfig = currentScreenData().config
            // An image config loads its videoLink, and requireNotNull throws if that link is null;
            // any other config, or none, loads the bundled drawable.
            if (screenConfig?.isImage() == true) {
                Glide.with(ivPaymentImage)
                    .load(requireNotNull(screenConfig.videoLink))
                    .centerCrop()
                    .into(ivPaymentImage)
            } else {
                Glide.with(ivPaymentImage)
                    .load(R.drawable.img_payment_media_2)
                    .centerCrop()
                    .into(ivPaymentImage)
            }
            // Exactly one of the two header groups is visible.
            val isTrial = currentScreenData().screen == ObScreen.PAYMENTS_LANGO4_TRIAL
            groupHeaderTrial.visibility = if (isTrial) View.VISIBLE else View.GONE
            groupHeaderInstant.visibility = if (isTrial) View.GONE else View.VISIBLE
            val actionText =
                if (currentScreenData().screen == ObScreen.PAYMENTS_LANGO4_TRIAL) R.string.tongo_ps2_b_try_free else R.string.common_continue
            btnContinue.setText(actionText)

            val level = getString(targetLevel.titleRes)
            val template = resources.getText(R.string.lango_4_instant_subtitle)
            // Puts the level title into the template's placeholder named level before the text is
            // parsed as HTML.
            val text = template.replacePlaceholder(level, "level")
            tvInstantSubtitle.text = text.asHtml()
        }
        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed.
        viewModel.isLoading.observe(viewLifecycleOwner) { loading ->
            binding.viewProgress.visibility = if (loading) View.VISIBLE else View.GONE
        }
    }

    /**
     * The close and back buttons keep their small base margin plus the top inset, and the scroll
     * content is padded by the bottom inset.
     */
    override fun applyWindowInsets(left: Int, top: Int, right: Int, bottom: Int) = with(binding) {
        btnClose.setMargins(top = resources.getDimensionPixelSize(R.dimen.space_xxsmall) + top)
        btnBack.setMargins(top = resources.getDimensionPixelSize(R.dimen.space_xxsmall) + top)
        scrollView.updatePadding(bottom = bottom)
    }
}
