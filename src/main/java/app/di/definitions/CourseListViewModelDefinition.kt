package app.di.definitions

import app.dialogs.closelesson.config.NetworkConfig
import app.domain.interactors.AnalyticsTracker
import app.domain.interactors.EventBus
import app.domain.interactors.PreferenceStore
import app.domain.interactors.UserSession
import app.home.presentation.CourseListViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import r0.a.b.a

internal object CourseListViewModelDefinition : (Scope, DefinitionParameters) -> CourseListViewModel {
    override fun invoke(scope: Scope, it: DefinitionParameters): CourseListViewModel {
        // Each dependency resolves by type with no qualifier, so only one binding per type is
        // usable here; the arguments are positional and must follow the constructor's order.
        return CourseListViewModel(
            scope.get(NetworkConfig::class, null, null),
            scope.get(UserSession::class, null, null),
            scope.get(AnalyticsTracker::class, null, null),
            scope.get(PreferenceStore::class, null, null),
            scope.get(a::class, null, null),
            scope.get(EventBus::class, null, null))
    }
}
