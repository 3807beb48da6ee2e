/*
 * Gives Koin a factory that creates a new DetailPresenter with no dependencies, ignoring both the
 * scope and the parameters.
 */
package app.di.definitions

import app.data.network.mapper.DetailPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DetailPresenterDefinition : (Scope, DefinitionParameters) -> DetailPresenter {
    override fun invoke(scope: Scope, it: DefinitionParameters): DetailPresenter {
        return DetailPresenter()
    }
}
