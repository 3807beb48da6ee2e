/*
 * Validates a typed name and publishes two flags: the name is valid when it is not blank and has
 * at most 20 characters.
 */
package presentation.onboarding.name_input

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import core.common.analytics.Analytics
import core.common.presentation.base.BaseViewModel

class NameInputViewModel(
    private val analyticsManager: Analytics
) : BaseViewModel() {

    private val mutableNameValid = MutableLiveData(false)
    val isNameValid: LiveData<Boolean> = mutableNameValid

    private val mutableNextEnabled = MutableLiveData(false)
    val isNextEnabled: LiveData<Boolean> = mutableNextEnabled

    fun validateName(name: String) {
        mutableNameValid.value = !(name.isBlank() || name.length > 20)
        // This equals the validity flag, since a non-blank name is never empty; "   " or 21
        // characters give false for both.
        mutableNextEnabled.value = name.isNotEmpty() && !(name.isBlank() || name.length > 20)
    }
}
