/*
 * Reads the auth screen's arguments from a Bundle and gives each missing value a default, so the
 * screen can open with an empty bundle.
 */
package learn.english.lango.presentation.auth.sign_in

import android.os.Bundle
import learn.english.lango.domain.model.AuthEntryPoint
import learn.english.lango.domain.model.AuthType
import learn.english.lango.presentation.auth.model.Source

/** The auth screen's arguments: what it does (authType), where it was opened from, its state and an email to show. */
data class SignInFragmentArgs(
    val authType: AuthType,
    val source: Source,
    val state: SignInFragment.State,
    val prefilledEmail: String?
) {
    companion object {
        /**
         * The as? casts make a value of the wrong type fall back like a missing one. When source
         * is absent it is built from the entry point, and GDPR is used when that is absent too.
         */
        fun fromBundle(bundle: Bundle) = SignInFragmentArgs(
            authType = bundle.getSerializable("authType") as? AuthType ?: AuthType.SignIn,
            source = bundle.getSerializable("source") as? Source
                ?: Source.fromEntryPoint(bundle.getSerializable("entryPoint") as? AuthEntryPoint ?: AuthEntryPoint.GDPR),
            state = bundle.getSerializable("state") as? SignInFragment.State ?: SignInFragment.State.Default,
            prefilledEmail = bundle.getString("prefilledEmail")
        )
    }
}
