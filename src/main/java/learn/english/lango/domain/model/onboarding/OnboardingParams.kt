/*
 * Another name for ObUser, the same type as OnboardingUser.
 */
package learn.english.lango.domain.model.onboarding

typealias OnboardingParams = ObUser
