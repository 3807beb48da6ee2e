package d.a.a.g0.c.d1.onboarding

/** The user that the onboarding builds, one answer per screen. */
typealias OnboardingUser = ObUser
