/*
 * Builds a paywall screen that shows up to three subscription products as cards, tracks the
 * selected one and shows a header video or image. The continue button starts in a placeholder
 * state from initViews. Once showProducts fills the cards, it records each product under its
 * card's view id in productsById, wires the click listeners and clicks the middle card.
 * productClickListener then restyles the cards and passes the matching product to selectProduct.
 * loadMedia picks video, remote image or bundled image from the flow's screen config, and
 * onViewCreated reloads it when mediaReady turns true while videoPending is set.
 */
package learn.english.lango.presentation.payments

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.net.toUri
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import learn.english.lango.billing.model.Product
import learn.english.lango.data.billing.ProductIds
import learn.english.lango.databinding.FragmentPaymentLango2Binding
import app.core.shared.presentation.payments.ContinueClickListener
import app.core.shared.presentation.payments.RestoreClickListener
import app.core.shared.presentation.payments.VideoStateListener
import learn.english.lango.presentation.payments.base.props.BasePaymentFragment
import learn.english.lango.ui.dialog.paywall.model.ProductConfig
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.utils.extensions.dpToPx
import learn.english.lango.utils.extensions.updateMargin
import com.bumptech.glide.Glide
import learn.english.lango.R
import learn.english.lango.domain.model.ObScreen
import learn.english.lango.domain.model.ScreenData
import learn.english.lango.presentation.onboarding.ObRootFragment
import learn.english.lango.utils.video.VideoWrapper
import learn.english.lango.utils.widgets.products.ProductViewV2
import org.koin.android.ext.android.get

class PaymentLango2Fragment : BasePaymentFragment(R.layout.fragment_payment_lango_2) {

    private val binding by viewBinding(FragmentPaymentLango2Binding::bind)

    /**
     * Card ids in display order: product i of showProducts goes to productViewIds[i], so the
     * product list must hold at most three entries.
     */
    private val productViewIds = listOf(R.id.viewProductFirst, R.id.viewProductSecond, R.id.viewProductThird)
    /**
     * Filled by showProducts and read by productClickListener; a clicked card with no entry passes
     * null to selectProduct.
     */
    private val productsById = mutableMapOf<Int, Product>()

    private val videoWrapper: VideoWrapper by lazy { get() }
    private var videoPending = false

    override val isInOnboarding: Boolean
        get() = parentFragment?.parentFragment is ObRootFragment

    override val screenData: ScreenData
        get() = if ("google" == "google") {
            ScreenData(
                ObScreen.PAYMENTS_LANGO2,
                productsIds = listOf(
                    ProductIds.PRODUCT_1_MONTH_3_DAYS.productId,
                    ProductIds.PRODUCT_YEAR_3_DAYS.productId,
                    ProductIds.PRODUCT_6_MONTH_3_DAYS.productId,
                )
            )
        } else {
            ScreenData(
                ObScreen.PAYMENTS_LANGO2,
                productsIds = listOf(
                    ProductIds.PRODUCT_1_MONTH_3_DAYS.productId,
                    ProductIds.PRODUCT_YEAR_3_DAYS.productId,
                    ProductIds.PRODUCT_6_MONTH_3_DAYS.productId,
                )
            )
        }

    override fun applyInsets(left: Int, top: Int, right: Int, bottom: Int) {
        // The top inset moves the close button below the status bar, and the bottom inset pads the
        // scroll content.
        binding.btnClose.updateMargin(top = top)
        binding.scrollView.updatePadding(bottom = bottom)
    }

    override fun initViews() {
        // Restore and rules stay hidden, and continue shows placeholder text, until showProducts
        // runs.
        binding.btnRestore.isVisible = false
        binding.tvRules.isVisible = false
        binding.btnContinue.setText(R.string.empty_state_btn)
        binding.btnContinue.setOnClickListener { onContinueClick() }

        // Starts with no product selected.
        selectProduct(null)
    }

    override fun showProducts(products: List<Product>) {
        with(binding) {
            // An empty list leaves the placeholder state in place.
            if (products.isEmpty()) return

            viewProductFirst.setOnClickListener(productClickListener)
            viewProductSecond.setOnClickListener(productClickListener)
            viewProductThird.setOnClickListener(productClickListener)

            // Replaces the placeholder continue handler from initViews.
            btnContinue.setOnClickListener(ContinueClickListener(this, this@PaymentLango2Fragment))
            btnRestore.setOnClickListener(RestoreClickListener(this@PaymentLango2Fragment))

            btnContinue.isEnabled = true
            btnRestore.isEnabled = true
            // Posting defers the pulse until after the next layout pass, when the button has its
            // size.
            pulseContainer.post { pulseContainer.pulse(btnContinue) }

            vProducts.isVisible = true
            tvRules.isVisible = true
            btnRestore.isVisible = true
            btnContinue.setText(R.string.tongo_ps2_try_3days_free)

            products.forEachIndexed { index, product ->
                val productViewId = productViewIds[index]
                productsById[productViewId] = product

                // Only the middle card (index 1) is marked as a special offer and receives the
                // full product list.
                val isPopular = index == 1
                val popularProducts = if (isPopular) products else null

                val config = ProductConfig(
                    product = product,
                    hasSpecialOffer = isPopular,
                    products = popularProducts
                )

                // The !! throws if a card id is missing from vProducts.
                vProducts.findViewById<ProductViewV2>(productViewId)!!.setData(config)
            }

            // Runs productClickListener, so the middle card is selected by default.
            viewProductSecond.performClick()
        }
    }

    private val productClickListener = View.OnClickListener { clickedView ->
        productViewIds.forEach { id ->
            val vProd: View = requireView().findViewById(id)!!
            // Only the middle card changes elevation: 10 when it is selected, 0 otherwise.
            if (id == R.id.viewProductSecond) vProd.elevation = if (id == clickedView.id) 10f else 0f

            // The selected product has no side margins, the others are inset
            val newMarginEnd = if (id == clickedView.id) 0 else dpToPx(8)
            // For example, after clicking the first card, it gets 0 margin and the other two get
            // dpToPx(8) on both sides. Margins are updated only when the end margin differs, which
            // skips redundant layout updates.
            val currentMargin = (vProd.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0

            if (newMarginEnd != currentMargin) {
                vProd.updateMargin(left = newMarginEnd, right = newMarginEnd)
            }
        }

        binding.viewProductFirst.isSelected = clickedView.id == R.id.viewProductFirst
        binding.viewProductSecond.isSelected = clickedView.id == R.id.viewProductSecond
        binding.viewProductThird.isSelected = clickedView.id == R.id.viewProductThird

        // Hands the product for the clicked card to selectProduct.
        selectProduct(productsById[clickedView.id])
    }

    private fun loadMedia() {
        val screenConfig = flowViewModel.screenConfig
        if (screenConfig != null && screenConfig.isVideo()) {
            // Throws if a video config carries no link.
            val videoLink = requireNotNull(screenConfig.videoLink)
            val videoUri = videoLink.toUri()
            // Clears the pending flag so the mediaReady observer does not reload.
            videoPending = false
            binding.playerView.visibility = View.VISIBLE

            videoWrapper.observeLifecycle(viewLifecycleOwner.lifecycle)
            // The video is loaded and attached without starting playback.
            videoWrapper.playWhenReady = false
            videoWrapper.stateListener = VideoStateListener(this, videoLink)
            videoWrapper.attachPlayerView(binding.playerView)
            videoWrapper.load(videoUri)
        } else if (screenConfig != null && screenConfig.isImage()) {
            // The image URL is also read from videoLink.
            val imageLink = requireNotNull(screenConfig.videoLink)
            binding.ivPaymentImage.isVisible = true
            Glide.with(binding.ivPaymentImage)
                .load(imageLink)
                .centerCrop()
                .into(binding.ivPaymentImage)
        } else {
            // Falls back to the bundled image when there is no config or it is neither video nor
            // image.
            binding.ivPaymentImage.isVisible = true
            Glide.with(binding.ivPaymentImage)
                .load(R.drawable.img_payment_media_2)
                .centerCrop()
                .into(binding.ivPaymentImage)
        }
    }

    override val closeButtonId: Int
        get() = R.id.btnClose

    override val rulesViewId: Int
        get() = R.id.tvRules

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Media loads as soon as the view exists, before any products arrive.
        loadMedia()

        paymentViewModel.loading.observe(viewLifecycleOwner) {
            with(binding) {
                // The progress overlay follows the payment view model's loading flag.
                viewProgress.isVisible = it
            }
        }

        paymentViewModel.mediaReady.observe(viewLifecycleOwner) {
            // Reloads media only when media becomes ready while videoPending is set.
            if (it && videoPending) {
                loadMedia()
            }
        }
    }
}
