/*
 * Runs the auth form: it checks the fields locally, then calls the user repository to sign in or
 * sign up, and reports progress, success or failure through its live data. Sign-up sends the
 * onboarding answers, which are rebuilt from the system language when the repository holds none.
 * Every click is logged under the same analytics event name.
 */
package learn.english.lango.presentation.auth.sign_in

import androidx.lifecycle.MutableLiveData
import androidx.navigation.ActionOnlyNavDirections
import app.data.repositories.ObRepository
import app.data.repositories.UserRepository
import app.prefs.PrefsDataSource
import core.common.analytics.Analytics
import core.common.presentation.base.BaseViewModel
import learn.english.app.domain.factory.ObUserFactory
import learn.english.lango.R
import learn.english.lango.domain.interactors.IsEmailValid
import learn.english.lango.domain.interactors.IsPasswordValid
import learn.english.lango.domain.model.AuthType
import learn.english.lango.domain.model.ValidationStatus
import learn.english.lango.presentation.auth.model.FormValidation
import lib.core.presentation.livedata.SingleLiveEvent

/** Signs in, or signs up with the onboarding's answers, as its authType says; the backend checks the account. */
class SignInViewModel(
    private val authType: AuthType,
    val analytics: Analytics,
    val emailValidator: IsEmailValid,
    val passwordValidator: IsPasswordValid,
    private val userRepository: UserRepository,
    private val obRepository: ObRepository,
    private val obUserFactory: ObUserFactory,
    private val prefs: PrefsDataSource
) : BaseViewModel() {
    val isLoading = MutableLiveData(false)
    val formValidation = MutableLiveData<FormValidation>()
    val navigateToHome = SingleLiveEvent<Unit>()
    val errors = SingleLiveEvent<Throwable>()

    /**
     * Only "close" also leaves the screen; every other action is only logged.
     */
    fun trackAction(action: String) {
        analytics.logEvent("login_scr_click", mapOf("action" to action))
        if (action == "close") backEvent.value = Unit
    }

    fun forgotPassword(email: String) {
        analytics.logEvent("login_scr_click", mapOf("action" to "forgot_password"))
        navigationEvent.value = ActionOnlyNavDirections(R.id.action_sign_in_to_forgot_password)
    }

    /** A form that fails its checks goes nowhere; the backend's refusal comes out as an error. */
    fun signIn(email: String, password: String) {
        // The result is published before the check, so the form shows each field's mark even when
        // nothing is sent. Only Invalid stops the call, so Idle and Valid fields both go through.
        val validation = FormValidation(emailValidator.validate(email), passwordValidator.validate(password))
        formValidation.value = validation
        if (validation.emailValidation == ValidationStatus.Invalid || validation.passwordValidation == ValidationStatus.Invalid) return
        launch {
            isLoading.value = true
            // isLoading turns off in finally, after success and failure alike. Any exception,
            // including the backend's refusal, lands in errors, and navigateToHome then stays
            // quiet.
            try {
                if (authType == AuthType.SignUp) {
                    val answers = obRepository.onboardingUser ?: obUserFactory.create(prefs.getSystemLanguage())
                    // The email is trimmed, but the password is sent as typed.
                    userRepository.signUp(email.trim(), password, answers)
                } else {
                    userRepository.signIn(email.trim(), password)
                }
                navigateToHome.value = Unit
            } catch (e: Exception) {
                errors.value = e
            } finally {
                isLoading.value = false
            }
        }
    }
}
