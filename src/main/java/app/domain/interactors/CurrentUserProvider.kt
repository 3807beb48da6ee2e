/*
 * Exposes the user repository's currentUser through the provider interface; execute just calls
 * invoke, and GetUserInteractor is another name for this class.
 */
package app.domain.interactors

import app.data.repositories.UserRepository
import app.domain.models.User
import core.domain.FlowProvider

class CurrentUserProvider(
    private val userRepository: UserRepository
) : FlowProvider<User?> {

    override operator fun invoke() = userRepository.currentUser

    fun execute() = invoke()
}

/** The legal settings' name for it. */
typealias GetUserInteractor = CurrentUserProvider
