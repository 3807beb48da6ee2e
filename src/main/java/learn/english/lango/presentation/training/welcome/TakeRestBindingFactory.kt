/*
 * Binds the generated take-rest binding to a fragment's existing root view, for the viewBinding
 * delegate.
 */
package learn.english.lango.presentation.training.welcome

import androidx.fragment.app.Fragment
import learn.english.lango.databinding.FragmentTakeRestBinding

class TakeRestBindingFactory : (Fragment) -> FragmentTakeRestBinding {

    override fun invoke(fragment: Fragment): FragmentTakeRestBinding {
        return FragmentTakeRestBinding.bind(fragment.requireView())
    }
}
