/*
 * Two enums say why an in-app paywall opened and which one opens. Each trigger carries a lowercase
 * analyticsName. Every paywall type maps to an onboarding screen, except CACHED and NOT_DEFINED,
 * whose obScreen is null.
 */
package learn.english.lango.presentation.payments.model

import learn.english.lango.domain.model.ObScreen

/** What opened a paywall inside the app. */
enum class InAppPaymentTrigger(val analyticsName: String) {
    LESSON("lesson"), CHALLENGE("challenge"), ARTICLE("article"), QUOTE("quote"), BOOK("book")
}

/**
 * Which paywall opens, by its onboarding screen. The last two are resolved when the paywall opens:
 * CACHED is the onboarding's first paywall, NOT_DEFINED the A/B test's choice.
 */
enum class InAppPaymentType(val obScreen: ObScreen? = null) {
    PS_LANGO_1(ObScreen.PAYMENTS_LANGO1),
    PS_LANGO_2(ObScreen.PAYMENTS_LANGO2),
    PS_LANGO_2_B(ObScreen.PAYMENTS_LANGO2_B),
    PS_LANGO_3(ObScreen.PAYMENTS_LANGO3),
    PS_LANGO_4(ObScreen.PAYMENTS_LANGO4_TRIAL),
    PS_OFFER_1(ObScreen.PAYMENTS_OFFER_1),
    CACHED,
    NOT_DEFINED
}
