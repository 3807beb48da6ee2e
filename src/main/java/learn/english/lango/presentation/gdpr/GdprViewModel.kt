package learn.english.lango.presentation.gdpr

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import lib.core.presentation.livedata.SingleLiveEvent

class GdprViewModel : ViewModel() {
    val loading = MutableLiveData(false)

    /** Set once registration ends: true when it failed. Either way onboarding follows. */
    val error = SingleLiveEvent<Boolean>()

    fun saveAuthType() = Unit

    fun register() {
        error.value = false
    }
}
