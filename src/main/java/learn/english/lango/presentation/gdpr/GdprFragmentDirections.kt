/*
 * Builds the navigation step behind action_gdpr_to_sign_in, packing the auth type and entry point
 * into a bundle under the keys authType and entryPoint.
 */
package learn.english.lango.presentation.gdpr

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import learn.english.lango.R
import learn.english.lango.domain.model.AuthEntryPoint
import learn.english.lango.domain.model.AuthType

object GdprFragmentDirections {
    fun actionGdprToSignIn(authType: AuthType, entryPoint: AuthEntryPoint) = object : NavDirections {
        override fun getActionId() = R.id.action_gdpr_to_sign_in
        override fun getArguments() = bundleOf("authType" to authType, "entryPoint" to entryPoint)
    }
}
