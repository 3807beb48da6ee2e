/*
 * Binds the motivation layout's generated binding class to the fragment's already-created root
 * view, and requireView throws if no view exists yet.
 */
package learn.english.lango.presentation.onboarding.motivation

import androidx.fragment.app.Fragment
import learn.english.lango.databinding.FragmentObMotivationBinding

class ObMotivationBindingFactory : Function1<Fragment, FragmentObMotivationBinding> {
    override fun invoke(fragment: Fragment): FragmentObMotivationBinding {
        val rootView = fragment.requireView()
        return FragmentObMotivationBinding.bind(rootView)
    }
}
