// Stand-in for Play Core (no Play Store runs here): a task that is already complete. Only the members the app calls.
package com.google.android.play.core.tasks

fun interface OnCompleteListener<ResultT> {
    fun onComplete(task: Task<ResultT>)
}

/** A finished task: its result, or the exception it failed with. */
class Task<ResultT>(private val value: ResultT?, val exception: Exception? = null) {
    /**
     * Rethrows the failure itself; Play Core wraps it in RuntimeExecutionException.
     */
    val result: ResultT get() = exception?.let { throw it } ?: @Suppress("UNCHECKED_CAST") (value as ResultT)

    fun addOnCompleteListener(listener: OnCompleteListener<ResultT>) = apply { listener.onComplete(this) }
}
