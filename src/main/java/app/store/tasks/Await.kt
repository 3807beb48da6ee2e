package app.store.tasks

import com.google.android.play.core.tasks.Task
import kotlinx.coroutines.suspendCancellableCoroutine

/** The task's result once it completes. */
suspend fun <ResultT> Task<ResultT>.await(): ResultT = suspendCancellableCoroutine { continuation ->
    addOnCompleteListener(TaskCompletionListener(continuation, this))
}
