package learn.english.lango.presentation.payments.model

/** What opened a paywall inside the app. */
enum class InAppPaymentTrigger(val analyticsName: String) {
    LESSON("lesson"), CHALLENGE("challenge"), ARTICLE("article"), QUOTE("quote"), BOOK("book")
}

/** Which paywall opens; CACHED is the one the onboarding last showed. */
enum class InAppPaymentType { NOT_DEFINED, CACHED, PS_LANGO_2, PS_LANGO_2_B, PS_LANGO_3, PS_OFFER_1 }
