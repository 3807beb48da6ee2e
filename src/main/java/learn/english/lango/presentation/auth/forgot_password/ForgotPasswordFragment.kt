/*
 * Runs the password-recovery screen: the user types an email, and the fragment validates it
 * through the view model's use case when the keyboard closes. Observers on the view model's live
 * data drive the progress bar, the button states, the field's validation state and two dialogs.
 * Showing the check-your-email dialog leads to navigation once that dialog returns a result under
 * "check_email_key", carrying the email along. Window insets and keyboard visibility only adjust
 * padding and animations.
 */
package learn.english.lango.presentation.auth.forgot_password

import android.os.Bundle
import android.transition.ChangeBounds
import android.transition.TransitionSet
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.findNavController
import learn.english.lango.databinding.FragmentForgotPasswordBinding
import learn.english.lango.domain.model.ValidationStatus
import learn.english.lango.presentation.base.BaseFragment
import app.core.main.presentation.auth.checkemail.CheckYourEmailDialog
import app.core.main.presentation.auth.forgotpassword.ContactUsClickHandler
import app.core.main.presentation.auth.forgotpassword.EmailCheckArguments
import app.core.main.presentation.auth.forgotpassword.EmailFieldListener
import app.core.main.presentation.auth.forgotpassword.ForgotPasswordViewModel
import app.core.main.presentation.auth.forgotpassword.ResetButtonClickListener
import app.core.main.presentation.common.support.NoEmailDialog
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.utils.extensions.applyPadding
import learn.english.lango.utils.extensions.asFlow
import learn.english.lango.utils.extensions.beginTransition
import learn.english.lango.utils.extensions.canResolve
import learn.english.lango.utils.extensions.dp
import learn.english.lango.utils.extensions.throttleFirst
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import learn.english.lango.R
import learn.english.lango.presentation.auth.model.Source
import learn.english.lango.presentation.auth.sign_in.SignInFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import core.common.analytics.Analytics
import android.transition.Fade
import learn.english.lango.utils.extensions.viewScope
import learn.english.lango.utils.extensions.bindViewModel
import learn.english.lango.utils.extensions.createSupportIntent

class ForgotPasswordFragment : BaseFragment(R.layout.fragment_forgot_password) {

    private val binding by viewBinding(FragmentForgotPasswordBinding::bind)
    private val analytics by inject<Analytics>()
    private val viewModel by viewModel<ForgotPasswordViewModel>()
    /**
     * Created once per fragment instance and attached to the email field in onViewCreated, so
     * every recreated view reuses the same listener object.
     */
    private val emailTextListener = EmailFieldListener(this)

    /**
     * The divider fades while the other views animate their bounds, and the email field's children
     * are excluded so its contents are not animated. The divider shows only while the keyboard is
     * up, and closing the keyboard submits the email for validation.
     */
    override fun onKeyboardVisibilityChanged(show: Boolean) {
        val transition = TransitionSet().apply {
            ordering = TransitionSet.ORDERING_TOGETHER
            addTransition(Fade().apply { addTarget(R.id.toolbarDivider) })
            addTransition(ChangeBounds().apply { excludeTarget(R.id.toolbarDivider, true) })
            excludeChildren(R.id.fieldEmail, true)
        }
        binding.root.beginTransition(transition = transition)
        binding.toolbarDivider.isVisible = show
        if (!show) {
            submitEmail()
        }
    }

    /**
     * Validation is synchronous: the use case's result is written straight into validationStatus,
     * whose observer enables the reset button only for ValidationStatus.Valid and passes the
     * status to the field.
     */
    private fun submitEmail() {
        val email = binding.fieldEmail.getText()
        viewModel.validationStatus.value = viewModel.resetPasswordUseCase.execute(email)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered in onCreate, so it is tied to the fragment's lifecycle rather than the view's
        // and uses the same parentFragmentManager the dialog is shown on. If the result has no
        // "email_key" entry, getString returns null and that null is passed to
        // EmailCheckArguments.
        setFragmentResultListener("check_email_key") { _, result ->
            findNavController().navigate(
                EmailCheckArguments(
                    SignInFragment.State.PasswordReset,
                    Source.ForgotPassword,
                    result.getString("email_key")
                )
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        analytics.logEvent("recov_pass_scr_load")

        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            binding.progressBar.isVisible = isLoading
            // Uses isClickable rather than isEnabled, so loading never overwrites the enabled
            // state that the validation observer sets on the reset button.
            binding.btnResetPassword.isClickable = !isLoading
            binding.btnContactUs.isClickable = !isLoading
        }

        viewModel.validationStatus.observe(viewLifecycleOwner) { status ->
            binding.btnResetPassword.isEnabled = status == ValidationStatus.Valid
            binding.fieldEmail.setValidationStatus(status)
        }

        viewModel.emailSubmitted.observe(viewLifecycleOwner) { email ->
            CheckYourEmailDialog().apply {
                arguments = bundleOf("email_key" to email)
                // Not cancelable, so the dialog closes only through its own actions, which are
                // expected to deliver the result handled in onCreate.
                isCancelable = false
            }.show(parentFragmentManager, "check_your_email_dlg")
        }

        viewModel.supportContact.observe(viewLifecycleOwner) { lesson ->
            val intent = createSupportIntent(lesson?.id, "support@helpdesk.example")
            // When no installed app can handle the support intent, a dialog showing the support
            // address is displayed instead of starting an activity.
            if (intent.canResolve(requireContext())) {
                startActivity(intent)
            } else {
                NoEmailDialog().apply {
                    arguments = bundleOf("key_support_email" to "support@helpdesk.example")
                }.show(childFragmentManager, "no_email_dialog")
            }
        }

        bindViewModel(viewModel)

        binding.fieldEmail.setLabel(R.string.reset_password_email_label)
        binding.fieldEmail.setListener(emailTextListener)

        binding.ivBack.setOnClickListener(ResetButtonClickListener(this))

        // Clicks on both action buttons are throttled to one per 500 ms
        val throttledButtons = arrayOf<View>(binding.btnResetPassword, binding.btnContactUs).asFlow()
            .throttleFirst(500L)
        // Both buttons feed one throttled stream handled by a single handler, which also receives
        // the binding.
        throttledButtons.onEach(ContactUsClickHandler(binding, this))
            .launchIn(viewScope(this))
    }

    override fun onInsetsChanged(left: Int, top: Int, right: Int, bottom: Int) {
        binding.flAppBar.applyPadding(top = top)
        // The form's bottom padding is the bottom inset plus a fixed spacing. For example, if
        // 12.dp converts to 24 px, a 48 px inset gives 72 px, keeping the form's last content
        // clear of the bottom inset.
        val baseSpacing = 12.dp
        val paddingBottom = bottom + baseSpacing
        binding.svForm.updatePadding(bottom = paddingBottom)
    }
}
