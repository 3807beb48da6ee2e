/*
 * Downloads the library in the background through WorkManager and keeps it refreshed weekly.
 * enqueueInitial queues an immediate run marked as initial. Each run calls the repository and, on
 * success, replaces any pending weekly request with a new one delayed seven days, so the refreshes
 * chain one after another. Every request needs a connected network and carries the general tag,
 * but only the chained requests also carry the weekly tag.
 */
package learn.english.lango.workers

import android.content.Context

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import learn.english.lango.workers.base.BaseWorker

import library.LibraryRepository

import org.koin.core.inject

import java.util.UUID
import java.util.concurrent.TimeUnit

class DownloadLibraryWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : BaseWorker(appContext, workerParams) {
    /**
     * Resolved lazily by Koin on first use in doWork.
     */
    private val libraryRepository: LibraryRepository by inject()

    override suspend fun doWork(): Result {
        return try {
            libraryRepository.downloadLibrary()

            scheduleWeeklyRefresh()

            Result.success()
        } catch (e: Exception) {
            // An initial run that throws fails at once, with no retry and no refresh scheduled.
            val initialExecute = inputData.getBoolean(INITIAL_EXECUTE_BOOL, false)

            if (initialExecute) {
                Result.failure()
            } else {
                // runAttemptCount starts at 0, so later runs retry on attempts 0, 1 and 2, which
                // makes four runs in all. After that the weekly chain is restarted anyway, so one
                // outage does not stop the refreshes.
                if (runAttemptCount < 3) Result.retry() else {
                    scheduleWeeklyRefresh()
                    Result.failure()
                }
            }
        }
    }

    /**
     * Schedule the library to update after a week.
     */
    private fun scheduleWeeklyRefresh() {
        val workerManager = WorkManager.getInstance(applicationContext)

        // Cancelling by the weekly tag first stops repeated successes from piling up weekly
        // requests; the initial request lacks this tag and is left alone.
        workerManager.cancelAllWorkByTag(WEEKLY_WORKER_TAG)

        enqueueWorkRequest(
            workerManager,
            7,
            TimeUnit.DAYS,
            inputData = Data.EMPTY,
            constraints = constraints,
            tags = setOf(
                WORKER_TAG,
                WEEKLY_WORKER_TAG,
            ),
        )
    }

    companion object {
        private const val WORKER_TAG =
            "download_library_worker"
        private const val WEEKLY_WORKER_TAG =
            "download_library_worker_weekly"
        private const val INITIAL_EXECUTE_BOOL = "initial_execute"

        private val constraints =
            Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

        /** The first download, at the home's start: it is not retried, and its success starts the weekly refresh. */
        fun enqueueInitial(workManager: WorkManager) = enqueueWorkRequest(
            workManager, 0, TimeUnit.SECONDS, Data.Builder().putBoolean(INITIAL_EXECUTE_BOOL, true).build(), constraints, setOf(WORKER_TAG)
        )

        /**
         * Enqueue a one-time work request tagged with [tags].
         */
        fun enqueueWorkRequest(
            workManager: WorkManager,
            delay: Long,
            unit: TimeUnit,
            inputData: Data,
            constraints: Constraints,
            tags: Set<String>
        ): UUID {
            // Each request keeps its finished result for at least ten days and starts no earlier
            // than the given delay; the returned id identifies it in WorkManager.
            val syncWorkRequest = OneTimeWorkRequest.Builder(DownloadLibraryWorker::class.java)
                .setConstraints(constraints)
                .keepResultsForAtLeast(10, TimeUnit.DAYS)
                .setInputData(inputData)
                .setInitialDelay(delay, unit)
                .apply {
                    tags.forEach { addTag(it) }
                }
                .build()

            workManager.enqueue(syncWorkRequest)

            return syncWorkRequest.id
        }
    }
}
