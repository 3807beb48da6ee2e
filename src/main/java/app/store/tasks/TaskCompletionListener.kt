/*
 * Bridges a Play Core Task to a suspended coroutine. When the task completes, this listener
 * resumes the continuation with the task's result, or with the task's exception if it failed.
 */
package app.store.tasks

import com.google.android.play.core.tasks.OnCompleteListener
import com.google.android.play.core.tasks.Task
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class TaskCompletionListener<ResultT>(
    private val continuation: Continuation<ResultT>,
    private val task: Task<ResultT>,
) : OnCompleteListener<ResultT> {
    override fun onComplete(task: Task<ResultT>) {
        val error = this.task.exception
        if (error == null) {
            continuation.resume(this.task.result)
        } else {
            continuation.resumeWithException(error)
        }
    }
}
