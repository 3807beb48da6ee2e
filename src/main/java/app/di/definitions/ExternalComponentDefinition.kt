/*
 * Lets Koin build d_2 from whatever the imported e extension returns for the resolving scope; the
 * parameters are ignored.
 */
package app.di.definitions

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import p0.a.a.x.e
import r0.a.c.f.d_2

internal object ExternalComponentDefinition : (Scope, DefinitionParameters) -> d_2 {
    override fun invoke(scope: Scope, it: DefinitionParameters): d_2 {
        return d_2(scope.e())
    }
}
