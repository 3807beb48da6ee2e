/*
 * Binds the multiple-selection layout's generated binding class to the fragment's existing root
 * view, and requireView throws if no view has been created.
 */
package learn.english.lango.presentation.onboarding.multiple_selection

import androidx.fragment.app.Fragment
import learn.english.lango.databinding.FragmentObMultipleSelectionBinding

class ObMultipleSelectionBindingFactory : Function1<Fragment, FragmentObMultipleSelectionBinding> {
    override fun invoke(fragment: Fragment): FragmentObMultipleSelectionBinding {
        val rootView = fragment.requireView()
        return FragmentObMultipleSelectionBinding.bind(rootView)
    }
}
