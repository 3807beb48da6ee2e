/*
 * Loads the onboarding flow while raising a loading flag, then fires a one-shot event telling
 * whether the load failed. A separate call records in prefs that the auth screen was shown.
 */
package learn.english.lango.presentation.gdpr

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.repositories.ObRepository
import app.prefs.PrefsDataSource
import kotlinx.coroutines.launch
import lib.core.presentation.livedata.SingleLiveEvent

class GdprViewModel(
    private val obRepository: ObRepository,
    private val prefs: PrefsDataSource
) : ViewModel() {
    val loading = MutableLiveData(false)

    /** Set once registration ends: true when it failed. Either way onboarding follows. */
    val error = SingleLiveEvent<Boolean>()

    fun saveAuthType() = prefs.markAuthScreenShown()

    /** Loads the onboarding screens that follow, caching them for the onboarding. */
    fun register() {
        viewModelScope.launch {
            loading.value = true
            // runCatching turns any thrown error into a failure, so loading is always switched off
            // afterwards.
            val failed = runCatching { obRepository.loadObFlow() }.isFailure
            loading.value = false
            error.value = failed
        }
    }
}
