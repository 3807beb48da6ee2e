/*
 * Background job that reads a notification id and an epoch-millisecond timestamp from its input
 * data. It converts the timestamp to a local date-time in the system zone and passes both to the
 * shared notification presenter. Any exception from that work is reported as failure.
 */
package torravel.tech.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import notifications.NotificationPresenterHolder
import org.threeten.bp.Instant
import util.systemZone

class MaybeShowNotificationWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        // This non-null assertion is outside the try, so a missing presenter throws out of doWork
        // instead of returning failure.
        val notificationPresenter = NotificationPresenterHolder.instance!!
        return try {
            // A missing value defaults to 0, which is the epoch start.
            val dateTime = inputData.getLong(NOTIFICATION_DATE_TIME_TAG, 0L)
                .let {
                    Instant.ofEpochMilli(it).atZone(systemZone).toLocalDateTime()
                }
            notificationPresenter.maybeShowNotification(
                inputData.getInt(NOTIFICATION_ID_TAG, 0),
                dateTime
            )

            Result.success()
        } catch (e: Exception) {
            Result.failure()
        }
    }

    companion object {

        const val NOTIFICATION_ID_TAG: String = "notification-id"

        const val NOTIFICATION_DATE_TIME_TAG: String = "notification-date"
    }
}
