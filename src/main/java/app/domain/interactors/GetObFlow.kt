/*
 * Passes the onboarding flow request straight to ObRepository and adds nothing of its own.
 */
package app.domain.interactors

import app.data.repositories.ObRepository

/** The onboarding's screens: the cached ones, else the backend's. */
class GetObFlow(private val obRepository: ObRepository) {
    suspend operator fun invoke() = obRepository.getObFlow()
}
