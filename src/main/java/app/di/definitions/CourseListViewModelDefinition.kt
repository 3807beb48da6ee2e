/*
 * Builds CourseListViewModel for Koin by resolving its four collaborators from the requesting
 * scope; the definition parameters go unused.
 */
package app.di.definitions

import app.data.repositories.CoursesRepository
import app.domain.interactors.SelectLessonInteractor
import app.home.presentation.CourseListViewModel
import app.prefs.PrefsDataSource
import core.common.analytics.Analytics
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CourseListViewModelDefinition : (Scope, DefinitionParameters) -> CourseListViewModel {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CourseListViewModel {
        // Lookups pass no qualifier or parameters, so each type's default binding is used, and an
        // unregistered type makes resolution fail.
        return CourseListViewModel(
            scope.get(CoursesRepository::class, null, null),
            scope.get(Analytics::class, null, null),
            scope.get(PrefsDataSource::class, null, null),
            scope.get(SelectLessonInteractor::class, null, null))
    }
}
