/*
 * Supplies Koin with a factory that constructs SettingsController without arguments, so neither
 * the scope nor the definition parameters are consulted.
 */
package app.di.definitions

import app.data.network.mapper.settings.SettingsController
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SettingsControllerDefinition : (Scope, DefinitionParameters) -> SettingsController {
    override fun invoke(scope: Scope, it: DefinitionParameters): SettingsController {
        return SettingsController()
    }
}
