/*
 * Lets Koin create EntityFromChapterMapper through its no-argument constructor; the scope and
 * definition parameters are unused, since nothing is injected into it.
 */
package app.di.definitions

import app.data.database.mapper.EntityFromChapterMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object EntityFromChapterMapperDefinition : (Scope, DefinitionParameters) -> EntityFromChapterMapper {
    override fun invoke(scope: Scope, it: DefinitionParameters): EntityFromChapterMapper {
        return EntityFromChapterMapper()
    }
}
