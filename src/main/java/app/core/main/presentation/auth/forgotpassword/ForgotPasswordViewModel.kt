/*
 * Validates the email, then sends the reset request while showing the loading state. Success is
 * reported by emitting the trimmed email once.
 */
package app.core.main.presentation.auth.forgotpassword

import androidx.lifecycle.MutableLiveData
import app.data.repositories.UserRepository
import app.domain.models.User
import core.common.presentation.base.BaseViewModel
import learn.english.lango.domain.interactors.IsEmailValid
import learn.english.lango.domain.model.ValidationStatus
import lib.core.presentation.livedata.SingleLiveEvent

/** Asks the backend to send a password reset to a valid email. */
class ForgotPasswordViewModel(val resetPasswordUseCase: IsEmailValid, private val userRepository: UserRepository) : BaseViewModel() {
    val isLoading = MutableLiveData(false)
    val validationStatus = MutableLiveData(ValidationStatus.Idle)

    /** The email the reset went to. */
    val emailSubmitted = SingleLiveEvent<String>()

    /** Contact-us was tapped: the user, if any, for the support email. */
    val supportContact = SingleLiveEvent<User?>()

    fun resetPassword(email: String) {
        validationStatus.value = resetPasswordUseCase.execute(email)
        // An invalid email stops here, with its status already set for the screen to show.
        if (validationStatus.value != ValidationStatus.Valid) return
        launch {
            isLoading.value = true
            try {
                // The email is trimmed for both the request and the event. If the request throws,
                // the event is not sent.
                userRepository.resetPassword(email.trim())
                emailSubmitted.value = email.trim()
            } finally {
                // Loading ends whether the request succeeded or threw.
                isLoading.value = false
            }
        }
    }

    fun contactSupport() {
        // Null when the repository holds no user.
        supportContact.value = userRepository.currentUser
    }
}
