/*
 * Binds the appearance screen's layout to the fragment's existing root view, and `requireView`
 * throws if the view does not exist yet.
 */
package learn.english.lango.presentation.home.settings.appearance

import androidx.fragment.app.Fragment
import learn.english.lango.databinding.FragmentAppearanceSettingsBinding

class ViewBindingFactory : (Fragment) -> FragmentAppearanceSettingsBinding {
    override fun invoke(fragment: Fragment): FragmentAppearanceSettingsBinding {
        return FragmentAppearanceSettingsBinding.bind(fragment.requireView())
    }
}
