/*
 * Holds the email validator plus two LiveData values the final dialog writes and observes: the
 * status of a rejected email, and a Unit signal to save and close.
 */
package app.rating.dialog

import androidx.lifecycle.MutableLiveData
import core.common.presentation.base.BaseViewModel
import learn.english.lango.domain.interactors.IsEmailValid
import learn.english.lango.domain.model.ValidationStatus

class NpsFinalViewModel(
    val isEmailValid: IsEmailValid,
) : BaseViewModel() {

    val validationStatus = MutableLiveData<ValidationStatus>()
    val submitResult = MutableLiveData<Unit>()
}
