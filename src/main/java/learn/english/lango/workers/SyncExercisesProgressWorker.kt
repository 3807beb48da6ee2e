/*
 * Runs the exercise-progress sync once a network is connected, and turns its outcome into a work
 * result.
 */
package learn.english.lango.workers

import android.content.Context
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.WorkerParameters
import app.core.shared.domain.interactors.SyncExercisesProgressInteractor
import learn.english.lango.workers.base.BaseWorker

class SyncExercisesProgressWorker(
        appContext: Context,
        workerParameters: WorkerParameters,
        private val syncExercisesProgress: SyncExercisesProgressInteractor
) : BaseWorker(appContext, workerParameters) {

    companion object {

        val constraints: Constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
    }

    override suspend fun doWork(): Result {
        return try {
            syncExercisesProgress()
            Result.success()
        } catch (exception: Exception) {
            // Any exception becomes failure, not retry, so the sync is not rerun until it is
            // scheduled again.
            Result.failure()
        }
    }
}
