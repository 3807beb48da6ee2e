/*
 * Subclasses supply the screen data, view ids and modes through the abstract hooks. onViewCreated
 * wires BillingViewModel's products, errors and purchase results to overridable UI callbacks, then
 * requests the products. Products flow from LoadProductsJob into showProducts, and the user's pick
 * is kept in selected and handed to purchase on continue. Purchase and restore results go up the
 * fragment tree to the first ObRootCallbacks ancestor. Many public members are aliases of one
 * another, so each subclass family can call the names it expects.
 */
package learn.english.lango.presentation.payments.base

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.navigation.fragment.findNavController
import app.base.BillingViewModel
import app.base.LoadProductsJob
import app.core.common.billing.ObRootCallbacks
import learn.english.lango.R
import learn.english.lango.billing.model.Product
import learn.english.lango.billing.model.Purchase
import learn.english.lango.domain.model.ScreenConfig
import learn.english.lango.domain.model.ScreenData
import learn.english.lango.presentation.base.BaseFragment
import learn.english.lango.presentation.payments.model.InAppPaymentTrigger
import learn.english.lango.utils.extensions.applyConfiguration
import learn.english.lango.utils.extensions.showErrorMessage
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import ui.kit.base.fragment.BackButtonExempt

/**
 * A paywall: it loads its products from the store, shows them, buys the selected one or restores, and
 * leaves — to the onboarding's next screen, or back. The screens name their hooks in three ways; the
 * BasePaymentFragment classes map each naming onto the neutral ones here.
 */
abstract class PaywallFragment(@LayoutRes layoutId: Int) : BaseFragment(layoutId), BackButtonExempt {
    protected abstract fun paywallScreenData(): ScreenData
    protected abstract fun closeButton(): Int
    protected abstract fun rulesView(): Int
    /**
     * A missing arguments bundle, or one without ARG_FLOW_SCREEN_INDEX, means the paywall is not
     * in the onboarding.
     */
    protected open fun inOnboarding() = arguments?.containsKey(ARG_FLOW_SCREEN_INDEX) == true
    protected open fun paywallTrigger(): InAppPaymentTrigger? = null
    protected open fun forceLightMode() = false

    /**
     * Lazy, so the subclass hook runs only on first use rather than during construction. The same
     * ScreenData then serves both the view model and the config.
     */
    private val screenData by lazy { paywallScreenData() }
    fun currentScreenData() = screenData

    val viewModel: BillingViewModel by viewModel {
        // The trigger reaches the view model only outside the onboarding; inside it, null is
        // passed. Product ids become a set, so duplicates collapse and a null list becomes empty.
        parametersOf(screenData.screen.name, screenData.productsIds.orEmpty().toSet(), if (inOnboarding()) null else paywallTrigger())
    }
    val paymentViewModel get() = viewModel
    fun billingViewModel() = viewModel
    fun viewModel() = viewModel

    /** The screen's media setting: the flow's for an onboarding screen, else its own. */
    inner class PaywallConfig {
        /**
         * Recomputed on every read. Inside the onboarding it reads the flow's screen at stepId
         * rather than the paywall's own data.
         */
        val screenConfig: ScreenConfig?
            get() = if (inOnboarding()) onboardingViewModel.screenAt(stepId).config else screenData.config
    }
    /**
     * Each accessor builds a new PaywallConfig. The class holds no state, so any instance gives
     * the same answer.
     */
    val configViewModel get() = PaywallConfig()
    val flowViewModel get() = PaywallConfig()
    fun screenProvider() = PaywallConfig()

    /**
     * The product that continue buys; it stays null until selectProduct is called.
     */
    private var selected: Product? = null
    /**
     * Set by the first load request and never reset here, so a view recreated in the same fragment
     * does not load the products again.
     */
    private var productsRequested = false

    /** The paywall's first state, before its products come; one of these is the screen's. */
    open fun initViews() = Unit
    open fun setupViews() = Unit
    open fun setupButtons() = Unit
    open fun showLoadingState() = Unit
    open fun showProducts(products: List<Product>) = Unit
    open fun updatePurchaseInfo(productData: Product?) = Unit

    /** The products could not be loaded. */
    open fun onProductsError() = showEmptyState()
    /**
     * The default chain is: a load error shows the empty state, and the empty state shows the
     * generic error message. A subclass can stop the chain at either level.
     */
    open fun showEmptyState() = showError()
    fun showError() = showErrorMessage(R.string.err_default)

    fun loadProducts() {
        productsRequested = true
        // The view model shows loading while LoadProductsJob runs. Results arrive through
        // productsData or errorEvent, which are observed in onViewCreated.
        viewModel.launchBase(showLoading = true) { LoadProductsJob(viewModel).run() }
    }
    fun merchOb() = loadProducts()
    fun onEmptyStateButtonClick() = loadProducts()

    fun selectProduct(product: Product?) {
        selected = product
        // updatePurchaseInfo hears every change, null included, so the screen can clear its
        // purchase details.
        updatePurchaseInfo(product)
    }
    fun setSubscription(product: Product?) = selectProduct(product)

    /** Buys the selected product; without products it loads them again. */
    fun onContinueClick() {
        // With nothing selected, continue becomes a retry of the product load instead of a
        // purchase. The literal "continue" goes to purchase as its third argument.
        val product = selected ?: return loadProducts()
        viewModel.purchase(requireActivity(), product.productId, "continue")
    }
    fun continuePurchase() = onContinueClick()

    fun restorePurchases() = viewModel.restorePurchases()

    /** Leaves the paywall: the onboarding goes on, elsewhere the screen closes. */
    fun close() {
        // An onboarding paywall advances the flow instead of popping, so closing it never goes
        // back to the previous onboarding step.
        if (inOnboarding()) openNextScreen() else findNavController().navigateUp()
    }
    fun closeScreen() = close()
    fun back() = close()

    /** The paywall's host: the onboarding, or the in-app paywall screen. */
    private fun paywallHost(): ObRootCallbacks? = generateSequence(parentFragment) { it.parentFragment }.firstNotNullOfOrNull { it as? ObRootCallbacks }

    private fun onPurchases(purchases: Set<Purchase>, restored: Boolean) {
        // Without an ObRootCallbacks ancestor, the results are dropped. A restore is reported even
        // when its set is empty, whereas an empty purchase result is ignored.
        val callbacks = paywallHost() ?: return
        if (restored) callbacks.onPurchasesRestored(purchases)
        else if (purchases.isNotEmpty()) callbacks.onPurchasesChanged(purchases)
    }

    /**
     * When forced, the screen uses AppTheme in a context whose configuration has night mode off,
     * so it stays light whatever the system setting.
     */
    override fun wrapContext(context: Context): Context =
        if (forceLightMode()) ContextThemeWrapper(context, R.style.AppTheme).also { applyConfiguration(it, context, Configuration.UI_MODE_NIGHT_NO) }
        else context

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the id matches no view in the layout, close stays unwired.
        view.findViewById<View>(closeButton())?.setOnClickListener { close() }
        // These observers are tied to the view's lifecycle, so they are dropped with the view and
        // registered again on the next onViewCreated.
        viewModel.productsData.observe(viewLifecycleOwner) { showProducts(it) }
        viewModel.errorEvent.observe(viewLifecycleOwner) { onProductsError() }
        viewModel.purchaseResult.observe(viewLifecycleOwner) { onPurchases(it, restored = false) }
        viewModel.restoreResult.observe(viewLifecycleOwner) { onPurchases(it, restored = true) }
        // The hooks run in this fixed order and end in the loading state, all before any products
        // are requested.
        initViews()
        setupViews()
        setupButtons()
        showLoadingState()
        // Only the first view creation starts a load. Later views get the last productsData value,
        // which LiveData replays to a new observer.
        if (!productsRequested) loadProducts()
    }
}

/** Hooks named as functions: getCloseButtonId(), getRulesViewId(), isInOnboarding(), getScreenData()… */
abstract class BasePaymentFragment(@LayoutRes layoutId: Int) : PaywallFragment(layoutId) {
    open val backEnabled get() = false
    /**
     * Screen data resolves through getScreenData, then createScreenData, then buildScreenData. A
     * subclass must override one of them, or the first read of the screen data throws
     * IllegalStateException.
     */
    open fun getScreenData(): ScreenData = createScreenData()
    open fun createScreenData(): ScreenData = buildScreenData()
    open fun buildScreenData(): ScreenData = error("A paywall gives its screen data")
    open fun getCloseButtonId() = 0
    open fun getRulesViewId() = getRulesTextViewId()
    open fun getRulesTextViewId() = 0
    /**
     * By default this falls back to PaywallFragment's check of the arguments.
     */
    open fun isInOnboarding() = super.inOnboarding()
    open fun getTrigger(): InAppPaymentTrigger? = null
    open fun isForceLightMode() = false

    /**
     * Each neutral hook simply forwards to its function-named counterpart.
     */
    override fun paywallScreenData() = getScreenData()
    override fun closeButton() = getCloseButtonId()
    override fun rulesView() = getRulesViewId()
    override fun inOnboarding() = isInOnboarding()
    override fun paywallTrigger() = getTrigger()
    override fun forceLightMode() = isForceLightMode()
}
