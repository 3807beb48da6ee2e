/*
 * Builds a paywall screen on BasePaymentFragment with three product slots, a media area, and
 * continue and restore buttons. createScreenData names the product ids for the screen, and the
 * showProducts and onProductsError overrides handle the loaded products or a failure. showProducts
 * fills productViewsById, so one shared click listener can turn a tapped slot into a selectProduct
 * call, and it preselects the second slot. showMedia picks a video, an image or a default picture
 * from configViewModel.screenConfig, and onViewCreated runs it and observes progress and video
 * readiness.
 */
package learn.english.lango.presentation.payments

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import learn.english.lango.data.billing.ProductIds
import learn.english.lango.billing.model.Product
import app.core.shared.presentation.payments.ContinueClickListener
import app.core.shared.presentation.payments.PlayerErrorListener
import app.core.shared.presentation.payments.RestoreClickListener
import learn.english.lango.presentation.payments.base.BasePaymentFragment
import learn.english.lango.ui.dialog.paywall.model.ProductConfig
import by.kirich1409.viewbindingdelegate.viewBinding
import com.bumptech.glide.Glide
import learn.english.lango.R
import learn.english.lango.databinding.FragmentPaymentLango1Binding
import learn.english.lango.domain.model.ObScreen
import learn.english.lango.domain.model.ScreenData
import learn.english.lango.utils.video.VideoWrapper
import learn.english.lango.utils.widgets.products.ProductViewV1
import org.koin.android.ext.android.inject
import learn.english.lango.utils.extensions.updateMargins

class PaymentLango1Fragment : BasePaymentFragment(R.layout.fragment_payment_lango_1) {
    private val binding by viewBinding(FragmentPaymentLango1Binding::bind)

    override val backEnabled get() = true

    private val productViewIds = listOf(
        R.id.viewProductFirst,
        R.id.viewProductSecond,
        R.id.viewProductThird
    )
    /**
     * Maps a slot's view id to the product shown in it. showProducts fills it and
     * productClickListener reads it.
     */
    private val productViewsById = mutableMapOf<Int, Product>()

    override fun createScreenData(): ScreenData {
        // Store of this build; it selects which product set is offered.
        val store = "google"
        // With store fixed to "google", the first list is the one returned.
        val productIds = if (store == "google") {
            listOf(
                ProductIds.PRODUCT_WEEK_TRIAL.productId,
                ProductIds.PRODUCT_YEAR_EXPENSIVE.productId,
                ProductIds.PRODUCT_3MONTH.productId
            )
        } else {
            listOf(
                ProductIds.PRODUCT_1_MONTH_3_DAYS.productId,
                ProductIds.PRODUCT_YEAR_3_DAYS.productId,
                ProductIds.PRODUCT_6_MONTH_3_DAYS.productId
            )
        }
        return ScreenData(
            screen = ObScreen.PAYMENTS_LANGO1,
            productsIds = productIds
        )
    }

    private val videoWrapper: VideoWrapper by inject()

    /**
     * Turns the continue button into a retry that calls loadProducts, and hides restore and rules
     * until products arrive.
     */
    override fun onProductsError() {
        binding.btnRestore.isVisible = false
        binding.tvRules.isVisible = false
        binding.btnContinue.setText(R.string.empty_state_btn)
        binding.btnContinue.setOnClickListener { loadProducts() }
        showError()
    }

    override fun showProducts(products: List<Product>) {
        // An empty list leaves every view and listener as it was.
        if (products.isNotEmpty()) {
            binding.viewProductFirst.setOnClickListener(productClickListener)
            binding.viewProductSecond.setOnClickListener(productClickListener)
            binding.viewProductThird.setOnClickListener(productClickListener)

            binding.btnContinue.setOnClickListener(ContinueClickListener(binding, this))
            binding.btnRestore.setOnClickListener(RestoreClickListener(this))
            binding.btnContinue.isEnabled = true
            binding.btnRestore.isEnabled = true
            // The local keeps the posted lambda on this binding instance instead of reading the
            // delegate again when it runs later on the UI thread.
            val currentBinding = binding
            currentBinding.pulseContainer.post {
                currentBinding.pulseContainer.pulse(currentBinding.btnContinue)
            }
            binding.vProducts.isVisible = true
            binding.tvRules.isVisible = true
            binding.btnRestore.isVisible = true
            binding.btnContinue.setText(R.string.paywall_get_my_plan)

            // Products pair with slots by position, so the list must hold at most three entries.
            // For example, index 1 goes to viewProductSecond.
            products.forEachIndexed { index, product ->
                val viewId = productViewIds[index]
                productViewsById[viewId] = product
                // Only the second product gets the special-offer flag and the full product list.
                val isSelected = index == 1
                val config = ProductConfig(
                    product = product,
                    hasSpecialOffer = isSelected,
                    products = if (isSelected) products else null
                )
                binding.vProducts.findViewById<ProductViewV1>(viewId)!!.setData(config)
            }
            // Simulates a tap on the second slot so the listener marks it selected and passes its
            // product to selectProduct.
            binding.viewProductSecond.performClick()
        }
    }

    /**
     * Exactly one slot ends up selected. If the tapped slot has no product mapped, selectProduct
     * receives null.
     */
    private val productClickListener = View.OnClickListener { view ->
        binding.viewProductFirst.isSelected = view.id == R.id.viewProductFirst
        binding.viewProductSecond.isSelected = view.id == R.id.viewProductSecond
        binding.viewProductThird.isSelected = view.id == R.id.viewProductThird
        selectProduct(productViewsById[view.id])
    }

    /**
     * The videoReady observer reruns showMedia only while this is true, and showMedia clears it
     * when it starts a video.
     */
    var waitingForVideo = false
    fun showMedia() {
        val screenConfig = configViewModel.screenConfig
        if (screenConfig != null && screenConfig.isVideo()) {
            // Video mode requires a videoLink and throws if it is null.
            val videoLink = screenConfig.videoLink ?: throw IllegalArgumentException("Required value was null.")
            val videoUri = Uri.parse(videoLink)
            waitingForVideo = false
            binding.playerView.isVisible = true
            videoWrapper.apply {
                bindLifecycle(viewLifecycleOwner.lifecycle)
                setLooping(false)
                // The error listener and player view are set before play, so the first playback
                // already reports to them.
                this.errorListener = PlayerErrorListener(this@PaymentLango1Fragment, videoLink)
                attachPlayerView(binding.playerView)
                play(videoUri)
            }
        } else if (screenConfig != null && screenConfig.isImage()) {
            // Image mode also reads its URL from videoLink.
            val imageLink = screenConfig.videoLink ?: throw IllegalArgumentException("Required value was null.")
            binding.ivPaymentImage.isVisible = true
            Glide.with(binding.ivPaymentImage)
                .load(imageLink)
                .centerCrop()
                .into(binding.ivPaymentImage)
        } else {
            // This default image is used when there is no screenConfig or it is neither video nor
            // image.
            binding.ivPaymentImage.isVisible = true
            Glide.with(binding.ivPaymentImage)
                .load(R.drawable.img_payment_media_default)
                .centerCrop()
                .into(binding.ivPaymentImage)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showMedia()

        // The progress view follows paymentViewModel's loading flag for as long as the view
        // lifecycle lasts.
        paymentViewModel.progressLiveData.observe(viewLifecycleOwner) { value ->
            binding.viewProgress.isVisible = value
        }
        paymentViewModel.videoReady.observe(viewLifecycleOwner) { value ->
            if (value && waitingForVideo) {
                showMedia()
            }
        }
    }

    /**
     * The top inset moves the close button down, and the bottom inset becomes the scroll view's
     * bottom padding while its other paddings stay as they are.
     */
    override fun applyWindowInsets(left: Int, top: Int, right: Int, bottom: Int) {
        binding.btnClose.updateMargins(top = top)
        binding.scrollView.setPadding(binding.scrollView.paddingLeft, binding.scrollView.paddingTop, binding.scrollView.paddingRight, bottom)
    }

    /**
     * These ids tell the base class which views are the close button and the rules text.
     */
    override fun getCloseButtonId(): Int = R.id.btnClose

    override fun getRulesViewId(): Int = R.id.tvRules

}
