package learn.english.lango.domain.model.onboarding

/** The user that the onboarding builds, one answer per screen. */
typealias OnboardingUser = ObUser
