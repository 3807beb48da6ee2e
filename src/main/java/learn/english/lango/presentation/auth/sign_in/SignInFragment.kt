/*
 * Runs the sign-in screen. It reads its navigation arguments (auth type, source, state, prefilled
 * email), wires the two input fields and two buttons, and copies the view model's loading,
 * validation, error and navigation streams onto the views. Button taps pass through one shared
 * debounce before calling sign-in or forgot-password with the current field text. When the
 * keyboard hides, the form is checked locally and the result is written into the view model's
 * formValidation, whose observer then updates both fields. The state argument sets the title,
 * which of the back and close icons shows, and whether back navigation is allowed.
 */
package learn.english.lango.presentation.auth.sign_in

import android.os.Bundle
import android.transition.ChangeBounds
import android.transition.TransitionSet
import android.view.View
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import learn.english.lango.R
import learn.english.lango.databinding.FragmentSignInBinding
import learn.english.lango.presentation.base.BaseFragment
import learn.english.lango.presentation.auth.model.FormValidation
import learn.english.lango.presentation.auth.model.NavigationEvent
import learn.english.lango.utils.extensions.addTargets
import learn.english.lango.utils.extensions.applyMargins
import learn.english.lango.utils.extensions.beginTransition
import learn.english.lango.utils.extensions.bindOnBackEvent
import learn.english.lango.utils.extensions.clicks
import kotlinx.coroutines.flow.debounce
import learn.english.lango.utils.extensions.dp
import learn.english.lango.utils.extensions.setMargins
import android.transition.Fade as FadeTransition
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class SignInFragment :
  BaseFragment(R.layout.fragment_sign_in) {

  private val binding: FragmentSignInBinding by viewBinding(FragmentSignInBinding::bind)
  /**
   * The auth type argument is passed to the view model's constructor through Koin, so the
   * arguments must exist when the view model is first used.
   */
  private val viewModel: SignInViewModel by viewModel { parametersOf(SignInFragmentArgs.fromBundle(requireArguments()).authType) }
  private val fieldListener = FieldListener(this)
  /**
   * These are lazy so the arguments bundle is read on first use, not when the fragment is built.
   */
  private val source by lazy { SignInFragmentArgs.fromBundle(requireArguments()).source }
  private val state by lazy { SignInFragmentArgs.fromBundle(requireArguments()).state }
  private val prefilledEmail by lazy { SignInFragmentArgs.fromBundle(requireArguments()).prefilledEmail }

  override fun isBackAllowed(): Boolean {
    // Back is refused only in the PasswordReset state.
    return state != State.PasswordReset
  }

  override fun onKeyboardVisibilityChanged(isKeyboardVisible: Boolean) {
    val transition = TransitionSet().apply {
      ordering = TransitionSet.ORDERING_TOGETHER
      addTransition(
        FadeTransition().apply {
          addTargets(
            R.id.ivLogo,
            R.id.toolbarDivider
          )
        }
      )
      // The other views animate their position change while the logo only fades.
      addTransition(ChangeBounds().excludeTarget(R.id.ivLogo, true))

      // Keep the input fields out of the transition
      excludeChildren(R.id.fieldEmail, true)
      excludeChildren(R.id.fieldPassword, true)
    }

    binding.root.beginTransition(transition = transition)
    // The logo and the divider swap places: the logo shows only while the keyboard is hidden, and
    // the divider only while it is shown.
    binding.ivLogo.isVisible = !isKeyboardVisible
    binding.toolbarDivider.isVisible = isKeyboardVisible

    // Validate the form once the keyboard is hidden
    if (!isKeyboardVisible) {
      submitForm()
    }
  }

  override fun onBackPressed() {
    viewModel.trackAction("close")
  }

  private fun submitForm() {
    val email = binding.fieldEmail.getText()
    val password = binding.fieldPassword.getText()

    val value = FormValidation(
      emailValidation = viewModel.emailValidator.validate(email),
      passwordValidation = viewModel.passwordValidator.validate(password)
    )

    // Setting this fires the formValidation observer below, which updates both fields.
    viewModel.formValidation.value = value
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    viewModel.analytics.logEvent(
      eventName = "login_scr_load",
      params = mapOf("source" to source.analyticsName)
    )

    viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
      binding.progressBar.isVisible = isLoading
      // Both buttons stop taking taps while a request is loading.
      binding.btnSignIn.isClickable = !isLoading
      binding.btnForgotPassword.isClickable = !isLoading
    }

    viewModel.formValidation.observe(viewLifecycleOwner) { data ->
      binding.fieldEmail.setValidationStatus(data.emailValidation)
      binding.fieldPassword.setValidationStatus(data.passwordValidation)
    }

    viewModel.navigateToHome.observe(viewLifecycleOwner) {
      navigationViewModel().navigation.value = NavigationEvent.ToHome
    }

    viewModel.errors.observe(viewLifecycleOwner) {
      // Any error marks both fields, because the error value does not say which field is wrong.
      binding.fieldEmail.showError(R.string.auth_field_email_incorrect)
      binding.fieldPassword.showError(R.string.auth_field_password_incorrect)
    }

    bindOnBackEvent(viewModel)

    if (state == State.ExistingAccount) {
      binding.tvScreenTitle.setText(R.string.sign_in_title_existing_account)
      binding.tvDescription.isVisible = false
      // Only the ExistingAccount state prefills the email, and only when one was passed.
      prefilledEmail?.let(binding.fieldEmail::setText)
    }

    // Default shows the back icon and the other states show the close icon. Both icons call
    // onBackPressed.
    binding.ivClose.isVisible = state != State.Default
    binding.ivBack.isVisible = state == State.Default

    binding.fieldEmail.setListener(fieldListener)
    binding.fieldPassword.setListener(fieldListener)
    binding.fieldPassword.shouldShowHintAlways = false

    binding.ivBack.setOnClickListener { onBackPressed() }
    binding.ivClose.setOnClickListener { onBackPressed() }
    // Taps on both buttons share one 500 ms debounce, so a burst of taps gives one action, from
    // the last button tapped. Even a single tap is delayed by 500 ms.
    clicks(binding.btnForgotPassword, binding.btnSignIn)
      .debounce(500)
      .onEach { button ->
        when (button) {
          binding.btnForgotPassword -> viewModel.forgotPassword(binding.fieldEmail.getText())
          binding.btnSignIn -> viewModel.signIn(
            binding.fieldEmail.getText(),
            binding.fieldPassword.getText()
          )
        }
      }
      .launchIn(viewLifecycleOwner.lifecycleScope)
  }

  override fun onInsetsChanged(left: Int, top: Int, right: Int, bottom: Int) {
    binding.flAppBar.applyMargins(top = top)
    // The logo sits 16dp below the top inset.
    binding.ivLogo.setMargins(top = top + 16.dp)
    // The form keeps 12dp of space past the bottom inset.
    binding.svForm.updatePadding(bottom = bottom + 12.dp)
  }

  enum class State {
    Default,
    ExistingAccount,
    PasswordReset
  }
}
