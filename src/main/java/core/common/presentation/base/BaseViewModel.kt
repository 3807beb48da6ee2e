/*
 * A ViewModel base that runs coroutines in viewModelScope and shares error, navigation and back
 * events. launchBase wraps each block: it optionally raises loading and rethrows cancellation.
 * Other exceptions go to onCoroutineError, which by default posts them to errorEvent, and loading
 * is lowered in finally.
 */
package core.common.presentation.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDirections
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import lib.core.presentation.livedata.SingleLiveEvent

open class BaseViewModel : ViewModel() {
    /** What failed in a block run by launch. */
    val errorEvent = SingleLiveEvent<Throwable>()

    /** Where the screen goes next, and its way back; bindViewModel joins them to the screen's navigation. */
    val navigationEvent = SingleLiveEvent<NavDirections>()
    val backEvent = SingleLiveEvent<Unit>()

    /** Posts the value when there is one. */
    fun <T> post(event: MutableLiveData<T>, value: T?) {
        // Null values are dropped, so bind never overwrites data with null.
        if (value != null) event.value = value
    }

    /** Keeps the live data at the flow's latest value. */
    fun <T> bind(data: MutableLiveData<T>, flow: Flow<T?>) = launch { flow.collect { post(data, it) } }

    /** Whether the view model works on something the screen waits for; set by launchBase. */
    open val loading: MutableLiveData<Boolean>? = null

    /** Runs the block in the view model's scope, on the main thread; its failure goes to onCoroutineError. */
    fun launch(block: suspend CoroutineScope.() -> Unit): Job = launchBase(showLoading = false, block = block)

    fun launch(showProgress: Boolean, block: suspend CoroutineScope.() -> Unit): Job = launchBase(showProgress, block)

    fun launchBase(showLoading: Boolean = false, block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch {
        // loading stays null unless a subclass overrides it, and then showLoading has no effect;
        // setting value needs the main thread, which viewModelScope dispatches to.
        if (showLoading) loading?.value = true
        try {
            block()
        } catch (e: CancellationException) {
            // Rethrown so that cancellation is not reported as an error and the job ends
            // cancelled.
            throw e
        } catch (e: Exception) {
            onCoroutineError(coroutineContext, e)
        } finally {
            if (showLoading) loading?.value = false
        }
    }

    open fun onCoroutineError(context: CoroutineContext, exc: Throwable) {
        errorEvent.value = exc
    }
}
