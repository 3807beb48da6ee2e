/*
 * Builds FragmentObSubsCongratsBinding from the fragment's existing root view, for the viewBinding
 * delegate in ObSubsCongratsFragment.
 */
package learn.english.lango.presentation.onboarding.ob_subs_congrats

import androidx.fragment.app.Fragment
import learn.english.lango.databinding.FragmentObSubsCongratsBinding

class ObSubsCongratsFragmentBinder : (Fragment) -> FragmentObSubsCongratsBinding {
    override fun invoke(fragment: Fragment): FragmentObSubsCongratsBinding {
        // Throws IllegalStateException if the fragment has no view yet.
        val root = fragment.requireView()

        return FragmentObSubsCongratsBinding.bind(root)
    }
}
