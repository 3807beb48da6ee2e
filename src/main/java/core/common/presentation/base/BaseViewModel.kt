package core.common.presentation.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDirections
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import lib.core.presentation.livedata.SingleLiveEvent

open class BaseViewModel : ViewModel() {
    /** What failed in a block run by launch. */
    val errorEvent = SingleLiveEvent<Throwable>()

    /** Where the screen goes next, and its way back; bindViewModel joins them to the screen's navigation. */
    val navigationEvent = SingleLiveEvent<NavDirections>()
    val backEvent = SingleLiveEvent<Unit>()

    /** Posts the value when there is one. */
    fun <T> post(event: MutableLiveData<T>, value: T?) {
        if (value != null) event.value = value
    }

    /** Runs the block in the view model's scope, on the main thread; its failure goes to errorEvent. */
    fun launch(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            errorEvent.value = e
        }
    }
}
