/*
 * Wraps the fragment's already-created view in the library screen's generated binding, so it fails
 * if called before the view exists.
 */
package learn.english.lango.presentation.home.library

import androidx.fragment.app.Fragment
import learn.english.lango.databinding.FragmentLibraryBinding

class LibraryBindingFactory : (Fragment) -> FragmentLibraryBinding {

    override fun invoke(fragment: Fragment): FragmentLibraryBinding =
        FragmentLibraryBinding.bind(fragment.requireView())
}
