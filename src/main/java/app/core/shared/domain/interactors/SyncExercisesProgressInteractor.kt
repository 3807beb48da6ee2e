/*
 * Either syncs exercise progress right away through the repository, or queues a one-off
 * WorkManager job that does it under the worker's constraints.
 */
package app.core.shared.domain.interactors

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import app.data.repositories.CoursesRepository
import learn.english.lango.workers.SyncExercisesProgressWorker

/** Sends the exercises done since the last sync to the backend; schedule() has the worker do it once the network is there. */
class SyncExercisesProgressInteractor(private val coursesRepository: CoursesRepository, private val workManager: WorkManager) {
    suspend operator fun invoke() = coursesRepository.syncExercisesProgress()

    fun schedule() {
        val request = OneTimeWorkRequestBuilder<SyncExercisesProgressWorker>().setConstraints(SyncExercisesProgressWorker.constraints).build()
        // All syncs share one unique name. A new request is appended behind a pending one, or
        // replaces the chain if that chain ended in failure or cancellation.
        workManager.enqueueUniqueWork("sync_exercises_progress_worker", ExistingWorkPolicy.APPEND_OR_REPLACE, request)
    }
}
