/*
 * Adapts PaywallFragment's hooks for screens that give view ids as properties and give screen data
 * and onboarding as functions; the overrides below only forward.
 */
package learn.english.lango.presentation.payments.base.mixed

import androidx.annotation.LayoutRes
import learn.english.lango.domain.model.ScreenData
import learn.english.lango.presentation.payments.base.PaywallFragment

/** Views named as properties (closeButtonId, rulesViewId), the rest as functions. */
abstract class BasePaymentFragment(@LayoutRes layoutId: Int) : PaywallFragment(layoutId) {
    open val closeButtonId = 0
    /**
     * A getter, so overriding rulesTextViewId alone still reaches rulesView.
     */
    open val rulesViewId get() = rulesTextViewId
    open val rulesTextViewId = 0
    open fun getScreenData(): ScreenData = createScreenData()
    /**
     * Without an override of getScreenData or createScreenData, the first read throws
     * IllegalStateException.
     */
    open fun createScreenData(): ScreenData = error("A paywall gives its screen data")
    open fun isInOnboarding() = super.inOnboarding()

    override fun paywallScreenData() = getScreenData()
    override fun closeButton() = closeButtonId
    override fun rulesView() = rulesViewId
    override fun inOnboarding() = isInOnboarding()
}
