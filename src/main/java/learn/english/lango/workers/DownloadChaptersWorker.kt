/*
 * Runs a chapter download as foreground work and lets a caller suspend until it ends. The
 * companion packs the chapter ids and book name into input data, enqueues the request as unique
 * work that replaces any unfinished run, then watches its WorkInfo until a finished state appears.
 * doWork reads that input, registers a low-importance channel on Android 8.0 and higher, and
 * promotes itself to the foreground with an indeterminate progress notification. It then fetches
 * every chapter's details concurrently. The caller gets true only when the work ends SUCCEEDED.
 */
package learn.english.lango.workers

import android.app.Notification
import android.app.NotificationChannel
import android.content.Context
import android.graphics.Color
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.await
import androidx.work.workDataOf
import app.core.shared.domain.interactors.GetChapterDetailsInteractor
import common.support.util.ext.isOreoOrHigher
import androidx.lifecycle.asFlow as toFlow
import core.logging.crash.logException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import learn.english.lango.R
import learn.english.lango.workers.base.BaseWorker

class DownloadChaptersWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    private val getChapterDetails: GetChapterDetailsInteractor
) : BaseWorker(appContext, workerParams) {

    companion object {
        /**
         * Any connected network satisfies this, and WorkManager holds the request until one is
         * available.
         */
        val constraints: Constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        /**
         * Returns false for FAILED or CANCELLED as well as SUCCEEDED's opposite; a request
         * displaced by a later call under the same unique name ends CANCELLED, so the earlier
         * caller gets false.
         */
        suspend fun scheduleAndWaitForCompletion(
            workManager: WorkManager,
            chapterIds: List<Int>,
            bookName: String
        ): Boolean {

            // These keys must match the ones doWork reads; the ids are stored as an int array.
            val inputData = workDataOf(
                "arg_chapters_ids" to chapterIds.toTypedArray(),
                "book_name" to bookName
            )

            val workRequest = OneTimeWorkRequestBuilder<DownloadChaptersWorker>()
                .setConstraints(constraints)
                .setInputData(inputData)
                .build()

            // REPLACE cancels any unfinished work under this name before queuing the new request,
            // so only the latest chapter list is downloaded.
            workManager.enqueueUniqueWork(
                "DOWNLOAD_CHAPTERS",
                ExistingWorkPolicy.REPLACE,
                workRequest
            )

            // The LiveData is observed as a Flow and collection stops at the first WorkInfo whose
            // state is finished.
            return workManager.getWorkInfoByIdLiveData(workRequest.id)
                .toFlow()
                .first { workInfo -> workInfo.state.isFinished }
                .state == WorkInfo.State.SUCCEEDED
        }
    }

    override suspend fun doWork(): Result = coroutineScope {

        // With no ids the worker succeeds without doing anything; a missing book name becomes
        // empty text in the notification.
        val chapterIds = inputData.getIntArray("arg_chapters_ids") ?: return@coroutineScope Result.success()
        val bookName = inputData.getString("book_name") ?: ""

        if (isOreoOrHigher()) {

            val notificationManager = NotificationManagerCompat.from(applicationContext)

            val sound: Uri = Settings.System.DEFAULT_NOTIFICATION_URI

            val audioAttributes: AudioAttributes = Notification.AUDIO_ATTRIBUTES_DEFAULT

            @Suppress("LocalVariableName") val NOTIFICATION_CHANNEL_DOWNLOADS = applicationContext.getString(
                R.string.notification_channel_downloads
            )

            val sdkInt = Build.VERSION.SDK_INT

            val notificationChannel: NotificationChannel? = when(sdkInt >= 26) {
                true ->  NotificationChannel(
                    "download_progress_channel",
                    NOTIFICATION_CHANNEL_DOWNLOADS,
                    NotificationManagerCompat.IMPORTANCE_LOW
                ).apply {
                    description = null
                    group = null
                    setShowBadge(true)
                    setSound(sound, audioAttributes)
                    enableLights(false)
                    lightColor = Color.TRANSPARENT
                    setVibrationPattern(null)
                    enableVibration(false)
                }
                false -> null
            }

            when(sdkInt >= 26) {
                // Creating a channel whose id already exists updates it instead of adding a second
                // channel.
                true -> notificationManager.createNotificationChannel(notificationChannel!!)
                false -> Unit
            }
        }

        // The channel id must match the one registered above. The progress bar is indeterminate
        // (max 100, current 0) because no per-chapter progress is published.
        val foregroundInfo = ForegroundInfo(
            8, NotificationCompat.Builder(
                applicationContext, "download_progress_channel")
                .setContentText(applicationContext.getString(R.string.notification_downloading_chapters, bookName))
                .setSmallIcon(R.drawable.ic_notification)
                .setProgress(100, 0, true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build()
        )

        // Awaiting the promotion means the fetches start only after the notification is shown.
        setForegroundAsync(foregroundInfo).await()

        // Each id gets its own async child, all started at once; with ids [3, 7] two interactor
        // calls run in parallel inside this scope.
        val downloadJobs = chapterIds.map { chapterId ->
            async {
                getChapterDetails(GetChapterDetailsInteractor.Params(chapterId))
            }
        }

        try {
            // Results are discarded; only whether every fetch completes matters.
            downloadJobs.awaitAll()
        } catch (exception: Exception) {
            logException(exception, "")
            return@coroutineScope Result.failure()
        }

        Result.success()
    }
}
