/*
 * Declares the one call that gives an onboarding screen its user.
 */
package lib.base.ui.onboarding

import learn.english.lango.domain.model.onboarding.OnboardingUser

/** An onboarding screen that shows the onboarding user. */
interface OnboardingView {
    fun bindParams(params: OnboardingUser)
}
