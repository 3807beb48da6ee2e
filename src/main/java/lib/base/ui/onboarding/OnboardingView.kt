package lib.base.ui.onboarding

import d.a.a.g0.c.d1.onboarding.OnboardingUser

/** An onboarding screen that shows the onboarding user. */
interface OnboardingView {
    fun bindParams(params: OnboardingUser)
}
