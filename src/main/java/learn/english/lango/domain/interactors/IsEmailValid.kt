/*
 * Field validators that report ValidationStatus.Valid or Invalid rather than a Boolean.
 */
package learn.english.lango.domain.interactors

import android.util.Patterns
import learn.english.lango.domain.model.ValidationStatus

/** An email address is valid when it has the form of one. */
class IsEmailValid {
    /**
     * The address is trimmed before matching, so surrounding spaces are ignored, and null is
     * Invalid.
     */
    operator fun invoke(email: String?) =
        if (email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) ValidationStatus.Valid else ValidationStatus.Invalid

    fun validate(email: String?) = invoke(email)
    fun execute(email: String?) = invoke(email)
}

/** A password is valid with at least six characters. */
class IsPasswordValid {
    /**
     * null counts as length 0. Spaces count as characters, so six spaces pass.
     */
    fun validate(password: String?) = if ((password?.length ?: 0) >= 6) ValidationStatus.Valid else ValidationStatus.Invalid
}
