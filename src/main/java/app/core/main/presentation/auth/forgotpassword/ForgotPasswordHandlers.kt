/*
 * Wires the forgot-password screen to ForgotPasswordViewModel. Typing validates the email. The
 * button handler either requests the reset or opens support. The directions return to sign-in with
 * their arguments. Each handler looks up the fragment's view model through Koin at the moment it
 * runs, rather than keeping a reference to it.
 */
package app.core.main.presentation.auth.forgotpassword

import android.os.Bundle
import android.view.View
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import learn.english.lango.R
import learn.english.lango.databinding.FragmentForgotPasswordBinding
import learn.english.lango.presentation.auth.forgot_password.ForgotPasswordFragment
import learn.english.lango.presentation.auth.model.Source
import learn.english.lango.presentation.auth.sign_in.SignInFragment
import learn.english.lango.ui.dialog.input.BaseInputView
import org.koin.androidx.viewmodel.ext.android.getViewModel

/** Back to sign-in in the given state, from the given source, with the email to show. */
data class EmailCheckArguments(val state: SignInFragment.State, val source: Source, val prefilledEmail: String?) : NavDirections {
    override fun getActionId() = R.id.action_forgot_password_to_sign_in
    /**
     * Builds a new bundle on each call. State and source go in as Serializable, and a null
     * prefilledEmail is stored as null.
     */
    override fun getArguments() = Bundle().apply {
        putSerializable("state", state)
        putSerializable("source", source)
        putString("prefilledEmail", prefilledEmail)
    }
}

/** The email is checked as it is typed. */
class EmailFieldListener(private val fragment: ForgotPasswordFragment) : BaseInputView.Listener {
    override fun onTextChanged(text: String) {
        val viewModel = fragment.getViewModel<ForgotPasswordViewModel>()
        // Every change of text re-runs the validation, so the status follows the field as the user
        // types.
        viewModel.validationStatus.value = viewModel.resetPasswordUseCase.execute(text)
    }
}

class ResetButtonClickListener(private val fragment: ForgotPasswordFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        // The click only goes back one step; it sends nothing.
        fragment.findNavController().navigateUp()
    }
}

/** Reset sends the reset for the typed email; contact-us opens the support email. */
class ContactUsClickHandler(private val binding: FragmentForgotPasswordBinding, private val fragment: ForgotPasswordFragment) :
    suspend (View) -> Unit {
    override suspend fun invoke(button: View) {
        val viewModel = fragment.getViewModel<ForgotPasswordViewModel>()
        // Only the reset button resets; any other view passed in triggers contact support. The
        // field's text is passed as typed, and the view model trims it.
        if (button == binding.btnResetPassword) viewModel.resetPassword(binding.fieldEmail.getText()) else viewModel.contactSupport()
    }
}
