/*
 * Holds an ObRepository as a private property and declares no operations.
 */
package app.domain.interactors

import app.data.repositories.ObRepository

class ObInteractor(
    private val obRepository: ObRepository
)
