/*
 * Builds SyncRepository for Koin by resolving a LocalStore and a RemoteSource from the scope by
 * their unqualified default bindings; each must already be registered, or resolution fails.
 */
package app.di.definitions

import app.data.database.mapper.LocalStore
import app.data.database.mapper.RemoteSource
import app.data.database.mapper.SyncRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SyncRepositoryDefinition : (Scope, DefinitionParameters) -> SyncRepository {
    override fun invoke(scope: Scope, it: DefinitionParameters): SyncRepository {
        return SyncRepository(scope.get(LocalStore::class, null, null), scope.get(RemoteSource::class, null, null))
    }
}
