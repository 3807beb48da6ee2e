package torravel.tech.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters

/** Plans the local notifications again each day. */
class ScheduleNotificationsWorker(appContext: Context, workerParams: WorkerParameters) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result = Result.success()

    companion object {
        const val WORK_NAME = "schedule_notifications_periodic_work"

        fun cancel(workManager: WorkManager) = workManager.cancelUniqueWork(WORK_NAME)
    }
}
