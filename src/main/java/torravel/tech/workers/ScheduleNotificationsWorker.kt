/*
 * Runs the provider's scheduling once a day as unique periodic work that waits for a network
 * connection.
 */
package torravel.tech.workers

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import notifications.NotificationsProvider
import java.util.concurrent.TimeUnit

/** Plans the local notifications from the user's settings on the backend, each day and after a session. */
class ScheduleNotificationsWorker(appContext: Context, workerParams: WorkerParameters) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result = try {
        // A null instance throws here, and like any other failure this asks WorkManager to retry.
        NotificationsProvider.instance!!.scheduleNotifications()
        Result.success()
    } catch (e: Exception) {
        Result.retry()
    }

    companion object {
        /**
         * Because there is a single unique name, a second schedule call never adds a parallel
         * chain. The policy decides what happens to the chain already planned.
         */
        const val WORK_NAME = "schedule_notifications_periodic_work"

        /** KEEP leaves a planned run as it is (the app's start); REPLACE plans now (after a session). */
        fun schedule(workManager: WorkManager, policy: ExistingPeriodicWorkPolicy) = workManager.enqueueUniquePeriodicWork(
            WORK_NAME, policy,
            PeriodicWorkRequestBuilder<ScheduleNotificationsWorker>(1, TimeUnit.DAYS)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build()
        )

        /**
         * Cancels the unique work under the same name that schedule uses.
         */
        fun cancel(workManager: WorkManager) = workManager.cancelUniqueWork(WORK_NAME)
    }
}
