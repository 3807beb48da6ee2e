/*
 * Builds the category view model through Koin, scoped to the given store owner. Because the
 * qualifier is typed Nothing?, only null can be passed, and the parameters lambda goes to Koin as
 * is.
 */
package learn.english.lango.presentation.home.library.category

import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition

internal class CategoryViewModelInitializer(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Nothing?,
    private val parameters: ParametersDefinition?
) : () -> LibraryCategoryViewModel {

    override fun invoke() = owner.getViewModel<LibraryCategoryViewModel>(qualifier, parameters)
}
