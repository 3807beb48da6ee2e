/*
 * Resets the sign-in form's check results whenever a field's text changes, so error marks vanish
 * as the user edits.
 */
package learn.english.lango.presentation.auth.sign_in

import learn.english.lango.domain.model.ValidationStatus
import learn.english.lango.presentation.auth.model.FormValidation
import learn.english.lango.ui.dialog.input.BaseInputView
import org.koin.androidx.viewmodel.ext.android.getViewModel

/** Typing in a field takes back the form's last verdict. */
class FieldListener(private val fragment: SignInFragment) : BaseInputView.Listener {
    override fun onTextChanged(text: String) {
        // Both fields go back to Idle together, even when only one was edited.
        fragment.getViewModel<SignInViewModel>().formValidation.value = FormValidation(ValidationStatus.Idle, ValidationStatus.Idle)
    }
}
