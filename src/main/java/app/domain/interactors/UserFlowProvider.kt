package app.domain.interactors

import app.data.repositories.UserRepository
import app.domain.models.Lesson
import core.domain.FlowProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn

class UserFlowProvider(
    private val userRepository: UserRepository
) : FlowProvider<Flow<Lesson?>> {

    override operator fun invoke(): Flow<Lesson?> {
        // flowOn moves the repository flow's upstream work to Dispatchers.Default, while
        // collectors keep their own context.
        return userRepository.getUserFlow().flowOn(Dispatchers.Default)
    }
}
