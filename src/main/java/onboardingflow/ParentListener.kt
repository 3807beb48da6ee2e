/*
 * Declares the single callback a host gets when the user continues.
 */
package onboardingflow

/** The host of a screen shown over the onboarding, told when the user goes on. */
interface ParentListener {
    fun onContinue()
}
