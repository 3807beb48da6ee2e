/*
 * Returns the repository's user flow with upstream emission moved to Dispatchers.Default by
 * flowOn; collectors still receive values in their own context.
 */
package app.domain.interactors

import app.data.repositories.UserRepository
import app.domain.models.User
import core.domain.FlowProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn

class UserFlowProvider(
    private val userRepository: UserRepository
) : FlowProvider<Flow<User?>> {

    override operator fun invoke(): Flow<User?> {
        return userRepository.getUserFlow().flowOn(Dispatchers.Default)
    }
}
