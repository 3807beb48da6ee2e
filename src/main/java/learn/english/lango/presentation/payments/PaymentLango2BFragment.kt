/*
 * Runs a paywall screen with three product cards, continue and restore buttons, a rules text and a
 * media area that plays a video, shows a remote image or falls back to a bundled image, as the
 * screen config decides. setupViews leaves the screen in an empty state. showProducts replaces
 * that state: it binds products to cards in list order, wires the purchase and restore listeners
 * and selects the second card. The shared click listener keeps selection, elevation and margins
 * consistent across the cards and refreshes the rules text through updatePurchaseInfo, with
 * productsById linking each card's view id to its product.
 */
package learn.english.lango.presentation.payments

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.utils.billing.getBillingPeriod
import learn.english.lango.utils.billing.getFormattedPrice
import com.bumptech.glide.Glide
import learn.english.lango.R
import learn.english.lango.billing.model.Product
import learn.english.lango.billing.model.SubscriptionData
import learn.english.lango.data.billing.ProductIds
import learn.english.lango.databinding.FragmentPaymentLango2BBinding
import learn.english.lango.domain.model.ObScreen
import learn.english.lango.domain.model.ScreenData
import learn.english.lango.presentation.onboarding.ObRootFragment
import learn.english.lango.presentation.payments.base.mixed.BasePaymentFragment
import learn.english.lango.ui.dialog.paywall.model.ProductConfig
import app.core.shared.presentation.payments.ContinueClickListener
import app.core.shared.presentation.payments.RestoreClickListener
import learn.english.lango.utils.video.VideoWrapper
import learn.english.lango.utils.widgets.products.ProductViewV2B
import learn.english.lango.utils.extensions.dpToPx
import learn.english.lango.utils.extensions.updateMargins
import org.koin.android.ext.android.inject
import timber.log.Timber

class PaymentLango2BFragment : BasePaymentFragment(R.layout.fragment_payment_lango_2_b) {

    val binding by viewBinding(FragmentPaymentLango2BBinding::bind)

    val videoWrapper: VideoWrapper by inject()

    var videoPending = false

    /**
     * True only when the grandparent fragment is ObRootFragment; a fragment hosted directly by
     * ObRootFragment returns false.
     */
    override fun isInOnboarding(): Boolean = parentFragment?.parentFragment is ObRootFragment

    // Store flavour check, both branches request the same products
    override fun createScreenData(): ScreenData = ScreenData(
        ObScreen.PAYMENTS_LANGO2,
        0, true, true,
        if ("google" == "google")
            listOf(
                ProductIds.PRODUCT_1_MONTH_3_DAYS.productId,
                ProductIds.PRODUCT_YEAR_3_DAYS.productId,
                ProductIds.PRODUCT_6_MONTH_3_DAYS.productId
            )
        else
            listOf(
                ProductIds.PRODUCT_1_MONTH_3_DAYS.productId,
                ProductIds.PRODUCT_YEAR_3_DAYS.productId,
                ProductIds.PRODUCT_6_MONTH_3_DAYS.productId
            )
    )

    override val closeButtonId: Int get() = R.id.btnClose
    override val rulesTextViewId: Int get() = R.id.tvRules

    /**
     * Filled by showProducts and keyed by card view id. Entries are overwritten but never removed,
     * so a later, shorter product list leaves older products on the cards it no longer fills.
     */
    val productsById = mutableMapOf<Int, Product>()

    /**
     * The position in this list maps a product's index to its card. More than three products would
     * make productViewIds[index] in showProducts throw.
     */
    val productViewIds = listOf(
        R.id.viewProductFirst,
        R.id.viewProductSecond,
        R.id.viewProductThird
    )

    /**
     * Restyles every card on each click. The clicked card gets zero side margins, and the others
     * get 8dp. Clicking the second card raises it to elevation 10; clicking another card drops it
     * to 0. A click on a card with no entry in productsById passes null, which clears the rules
     * text.
     */
    val productClickListener = View.OnClickListener { v ->
        // Update margins
        productViewIds.forEach { id ->
            val productView = requireView().findViewById<View>(id)!!

            if (id == R.id.viewProductSecond) {
                productView.elevation =
                    if (id == v.id) 10f else 0f
            }

            val productViewMarginEnd =
                if (id == v.id) 0 else 8.dpToPx()
            val actualMarginEnd =
                (productView.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd
                    ?: 0
            // Skips the relayout when the margin already matches. The check reads only the end
            // margin, but the update sets both left and right.
            if (productViewMarginEnd != actualMarginEnd) {
                productView.updateMargins(
                    left = productViewMarginEnd,
                    right = productViewMarginEnd
                )
            }
        }

        // Update "isSelected" flag
        binding.apply {
            // Exactly one card ends up selected: the one whose id matches the clicked view.
            viewProductFirst.isSelected = v.id == R.id.viewProductFirst
            viewProductSecond.isSelected = v.id == R.id.viewProductSecond
            viewProductThird.isSelected =
                v.id == R.id.viewProductThird

        }

        // Update purchase info
        updatePurchaseInfo(productsById[v.id])
    }

    /**
     * Empty state: restore and rules are hidden, and continue shows the empty-state label and
     * calls onEmptyStateButtonClick until showProducts rebinds it.
     */
    override fun setupViews() {
        binding.apply {
            btnRestore.isVisible = false
            tvRules.isVisible = false

            btnContinue.setText(R.string.empty_state_btn)

            btnContinue.setOnClickListener {
                onEmptyStateButtonClick()
            }
        }
        // Passing null makes the rules text empty.
        updatePurchaseInfo(null)
    }

    /**
     * An empty list returns early and keeps the empty state. Otherwise, after binding, the second
     * card is clicked programmatically, so it starts selected and its price fills the rules text.
     */
    override fun showProducts(products: List<Product>) {
        // Do nothing on products empty
        if (products.isEmpty()) return

        binding.apply {
            viewProductFirst.setOnClickListener(productClickListener)
            viewProductSecond.setOnClickListener(productClickListener)
            viewProductThird.setOnClickListener(productClickListener)

            // Replaces the empty-state click handler set in setupViews.
            btnContinue.setOnClickListener(ContinueClickListener(binding, this@PaymentLango2BFragment))
            btnRestore.setOnClickListener(RestoreClickListener(this@PaymentLango2BFragment))
            btnContinue.isEnabled = true
            btnRestore.isEnabled = true

            // Posted so the pulse starts after the container's pending layout has run.
            pulseContainer.post {
                pulseContainer.start(btnContinue)
            }

            // Show views
            vProducts.isVisible = true
            tvRules.isVisible = true
            btnRestore.isVisible = true
            btnContinue.setText(R.string.tongo_ps2_b_try_free)

            // Only the product at index 1 gets the highlight flag and the full product list. For
            // example, with three products, the second card receives all three, and the first and
            // third receive null.
            products.forEachIndexed { index, product ->
                val id = productViewIds[index]
                productsById[id] = product

                // The second product view also gets the whole product list
                vProducts.findViewById<ProductViewV2B>(id)!!
                    .setData(
                        ProductConfig(
                            product, index == 1, if (index == 1) products else null)
                    )
            }

            // Select special product
            viewProductSecond.performClick()
        }
    }

    /**
     * A null product or one that is not a SubscriptionData yields an empty string. Otherwise the
     * formatted price and billing period fill one of two string templates.
     */
    override fun updatePurchaseInfo(productData: Product?) {
        val info = when {
            productData !is SubscriptionData -> ""

            "google" == "google" -> {
                getString(
                    R.string.paywall_purchase_info_lango_2_b_google,
                    productData.getFormattedPrice(),
                    productData.billingPeriod.getBillingPeriod(resources, true)
                )
            }

            else -> {
                getString(
                    R.string.paywall_purchase_info_lango_2_b_huawei,
                    productData.getFormattedPrice(),
                    productData.billingPeriod.getBillingPeriod(resources, true)
                )
            }
        }

        // The view is looked up by id, so this works even before the binding is accessed
        // elsewhere.
        requireView().findViewById<TextView>(R.id.tvRules)!!.text = info
    }

    /**
     * Picks the media from screenConfig: video when isVideo(), a remote image when isImage(),
     * otherwise the bundled drawable. A null config falls through to the drawable.
     */
    fun loadMedia() {
        val screenConfig = screenProvider().screenConfig
        if (screenConfig != null && screenConfig.isVideo()) {
            // requireNotNull throws if a video config carries no link.
            val link = requireNotNull(screenConfig.videoLink)
            val uri = Uri.parse(link)
            // Cleared before loading; onViewCreated reloads media only while this flag is true.
            videoPending = false

            binding.apply {
                playerView.isVisible = true

                // Binding to the view lifecycle ties the player to this fragment's view rather
                // than to the fragment itself.
                videoWrapper.bindLifecycle(viewLifecycleOwner.lifecycle)
                videoWrapper.setLooping(false)
                videoWrapper.listener = object : VideoWrapper.Companion.Listener {

                    override fun onError(error: Throwable) {
                        Timber.e("Video loading error: $error")
                        // Retries the same link once the fragment is resumed. Each further error
                        // schedules another retry, with no limit.
                        lifecycleScope.launchWhenResumed {
                            videoWrapper.load(Uri.parse(link))
                        }
                    }

                    override fun onPlay() {
                        Timber.d("Video start")
                    }
                }

                videoWrapper.setPlayerView(binding.playerView)
                videoWrapper.load(uri)
            }
        } else if (screenConfig != null && screenConfig.isImage()) {
            // The image branch also reads its URL from videoLink, and throws if it is null.
            val link = requireNotNull(screenConfig.videoLink)
            binding.apply {
                ivPaymentImage.isVisible = true
                Glide.with(ivPaymentImage)
                    .load(link)
                    .centerCrop()
                    .into(ivPaymentImage)
            }
        } else {
            // Fallback when no config or neither media type applies.
            binding.apply {
                ivPaymentImage.isVisible = true
                Glide.with(ivPaymentImage)
                    .load(R.drawable.img_payment_media_2)
                    .centerCrop()
                    .into(ivPaymentImage)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadMedia()
        // The progress overlay follows the view model's loading flag.
        viewModel().isLoading.observe(viewLifecycleOwner) { loading ->
            binding.apply {
                viewProgress.isVisible = loading
            }
        }
        // Reloads media only when reload is allowed and a video load is still marked pending.
        viewModel().mediaReloadAllowed.observe(viewLifecycleOwner) { allowed ->
            if (allowed && videoPending) loadMedia()
        }

    }

    /**
     * Moves the close button below the top inset and pads the scroll content above the bottom
     * inset, so neither sits under the system bars.
     */
    override fun applyInsets(left: Int, top: Int, right: Int, bottom: Int) {
        binding.apply {
            btnClose.updateMargins(top = top)
            scrollView.updatePadding(bottom = bottom)
        }
    }
}
