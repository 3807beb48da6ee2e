/*
 * Holds the sign-in form's check results for each field, and an activity-scoped channel through
 * which screens ask the activity to go home.
 */
package learn.english.lango.presentation.auth.model

import androidx.lifecycle.ViewModel
import learn.english.lango.domain.model.ValidationStatus
import lib.core.presentation.livedata.SingleLiveEvent

data class FormValidation(val emailValidation: ValidationStatus, val passwordValidation: ValidationStatus)

/** Where the app goes next, as a screen asks the activity. */
sealed class NavigationEvent {
    object ToHome : NavigationEvent()
}

/** The activity's navigation requests from its screens. */
class NavigationViewModel : ViewModel() {
    val navigation = SingleLiveEvent<NavigationEvent>()
}
