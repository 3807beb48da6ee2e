/*
 * Binds the edit screen's layout to the fragment's existing root view, and `requireView` throws
 * when there is no view.
 */
package learn.english.lango.presentation.home.settings.edit

import androidx.fragment.app.Fragment
import learn.english.lango.databinding.FragmentSettingsEditBinding

class BindingFactory : (Fragment) -> FragmentSettingsEditBinding {
    override fun invoke(fragment: Fragment): FragmentSettingsEditBinding {
        return FragmentSettingsEditBinding.bind(fragment.requireView())
    }
}
