/*
 * Adapts PaywallFragment's hooks for screens that give everything as properties. screenData is
 * abstract, so every such screen must supply it.
 */
package learn.english.lango.presentation.payments.base.props

import androidx.annotation.LayoutRes
import learn.english.lango.domain.model.ScreenData
import learn.english.lango.presentation.payments.base.PaywallFragment

/** Hooks named as properties: screenData, isInOnboarding, closeButtonId, rulesViewId. */
abstract class BasePaymentFragment(@LayoutRes layoutId: Int) : PaywallFragment(layoutId) {
    abstract val screenData: ScreenData
    /**
     * A getter, so the arguments are checked on every read instead of once at construction.
     */
    open val isInOnboarding get() = super.inOnboarding()
    open val closeButtonId = 0
    open val rulesViewId = 0

    override fun paywallScreenData() = screenData
    override fun closeButton() = closeButtonId
    override fun rulesView() = rulesViewId
    override fun inOnboarding() = isInOnboarding
}
