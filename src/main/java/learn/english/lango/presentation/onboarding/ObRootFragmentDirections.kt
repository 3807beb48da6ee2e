/*
 * Builds the onboarding-to-sign-up navigation by hand: the action id plus a bundle holding the
 * auth type and entry point under the keys authType and entryPoint.
 */
package learn.english.lango.presentation.onboarding

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import learn.english.lango.R
import learn.english.lango.domain.model.AuthEntryPoint
import learn.english.lango.domain.model.AuthType

object ObRootFragmentDirections {
    fun actionOnboardingToSignUp(authType: AuthType, entryPoint: AuthEntryPoint) = object : NavDirections {
        override fun getActionId() = R.id.action_onboarding_to_sign_up
        override fun getArguments() = bundleOf("authType" to authType, "entryPoint" to entryPoint)
    }
}
