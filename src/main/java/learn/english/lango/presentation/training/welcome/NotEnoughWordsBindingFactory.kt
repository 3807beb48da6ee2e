/*
 * Binds the generated not-enough-words binding to a fragment's existing root view; requireView
 * throws before that view exists.
 */
package learn.english.lango.presentation.training.welcome

import androidx.fragment.app.Fragment
import learn.english.lango.databinding.FragmentNotEnoughWordsBinding

class NotEnoughWordsBindingFactory : (Fragment) -> FragmentNotEnoughWordsBinding {

    override fun invoke(fragment: Fragment): FragmentNotEnoughWordsBinding {
        return FragmentNotEnoughWordsBinding.bind(fragment.requireView())
    }
}
