/*
 * Binds the generated revise-welcome binding to a fragment's existing root view; requireView
 * throws before that view exists.
 */
package learn.english.lango.presentation.training.welcome

import androidx.fragment.app.Fragment
import learn.english.lango.databinding.FragmentReviseWelcomeBinding

class ReviseWelcomeBindingFactory : (Fragment) -> FragmentReviseWelcomeBinding {

    override fun invoke(fragment: Fragment): FragmentReviseWelcomeBinding {
        return FragmentReviseWelcomeBinding.bind(fragment.requireView())
    }
}
