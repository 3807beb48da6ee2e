/*
 * Gives the fragment's lazy delegate its target-level view model by asking Koin for it from the
 * given owner's ViewModelStore.
 */
package learn.english.lango.presentation.onboarding.target_level

import app.onboarding.targetlevel.TargetLevelViewModel
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ViewModelInitializer(private val owner: ViewModelStoreOwner) : Function0<TargetLevelViewModel> {
    override fun invoke(): TargetLevelViewModel {
        return owner.getViewModel(TargetLevelViewModel::class)
    }
}
