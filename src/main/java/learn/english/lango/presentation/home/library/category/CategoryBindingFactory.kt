/*
 * Binds the category screen's layout to its generated binding from the fragment's existing view,
 * which must already be created.
 */
package learn.english.lango.presentation.home.library.category

import androidx.fragment.app.Fragment
import learn.english.lango.databinding.FragmentLibraryCategoryBinding

internal class CategoryBindingFactory : (Fragment) -> FragmentLibraryCategoryBinding {

    override fun invoke(fragment: Fragment): FragmentLibraryCategoryBinding =
        FragmentLibraryCategoryBinding.bind(fragment.requireView())
}
