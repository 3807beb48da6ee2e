/*
 * A base for notifications the app schedules itself. schedule enqueues one unique WorkManager job
 * per notification id, carrying the id and the target time. show creates the channel if needed,
 * builds the notification from the subclass's suspending getters, posts it, and records the
 * posting time in shared preferences. getEventsBetween reads those times back.
 */
package core.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.edit
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import learn.english.lango.R
import notifications.NotificationsProvider
import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime
import torravel.tech.workers.MaybeShowNotificationWorker
import util.systemZone
import java.util.concurrent.TimeUnit

/**
 * A notification the app posts itself: scheduled for a time (MaybeShowNotificationWorker runs then), posted
 * only when [shouldNotify] agrees. Each posting is kept as an event of this kind of notification.
 */
abstract class LocalNotification(protected val appContext: Context) {
    private val events = appContext.getSharedPreferences("notification_events", Context.MODE_PRIVATE)
    /**
     * Keyed by the runtime class's simple name. Subclasses with the same simple name in different
     * packages share one history, and renaming a class starts a new one.
     */
    private val eventsKey get() = javaClass.simpleName

    abstract suspend fun shouldNotify(now: LocalDateTime): Boolean
    abstract fun getNotificationId(): Int
    abstract fun getPushType(): String
    abstract fun getChannelId(): String
    abstract suspend fun getLargeIcon(): Bitmap?
    abstract suspend fun getBody(): String
    abstract suspend fun getContentIntent(): PendingIntent
    abstract suspend fun getTitle(): String
    abstract suspend fun scheduleNotification()

    fun getString(@StringRes res: Int): String = appContext.getString(res)

    /** The times this kind of notification was posted, within the bounds. */
    fun getEventsBetween(start: LocalDateTime, end: LocalDateTime): List<LocalDateTime> =
        events.getStringSet(eventsKey, emptySet())!!.map { LocalDateTime.parse(it) }.filter { !it.isBefore(start) && !it.isAfter(end) }

    /** MaybeShowNotificationWorker asks again at the time; a new time replaces the one scheduled before. */
    fun schedule(time: LocalDateTime) {
        // A time already past gives a negative duration, clamped to 0 so the work runs at once; a
        // time 90 s ahead gives 90000 ms.
        val delay = Duration.between(LocalDateTime.now(), time).toMillis().coerceAtLeast(0)
        val input = Data.Builder()
            .putInt(MaybeShowNotificationWorker.NOTIFICATION_ID_TAG, getNotificationId())
            .putLong(MaybeShowNotificationWorker.NOTIFICATION_DATE_TIME_TAG, time.atZone(systemZone).toInstant().toEpochMilli())
            .build()
        // The unique name per id with REPLACE means scheduling again cancels the pending job. The
        // shared tag lets all notification work be queried or cancelled together.
        WorkManager.getInstance(appContext).enqueueUniqueWork(
            "notification_${getNotificationId()}", ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequest.Builder(MaybeShowNotificationWorker::class.java)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS).setInputData(input).addTag(NotificationsProvider.NOTIFICATION_TAG).build()
        )
    }

    /** Posts it on its channel and keeps the event. */
    suspend fun show() {
        val manager = appContext.getSystemService(NotificationManager::class.java)!!
        // Channels exist only from API 26. The lookup avoids recreating the channel, which is
        // always named with the study channel string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(getChannelId()) == null) {
            manager.createNotificationChannel(NotificationChannel(getChannelId(), getString(R.string.notification_channel_study), NotificationManager.IMPORTANCE_DEFAULT))
        }
        // The suspending getters run one after another in this order; autoCancel dismisses the
        // notification when tapped.
        val notification = NotificationCompat.Builder(appContext, getChannelId())
            .setSmallIcon(R.drawable.ic_notification)
            .setLargeIcon(getLargeIcon())
            .setContentTitle(getTitle())
            .setContentText(getBody())
            .setContentIntent(getContentIntent())
            .setAutoCancel(true)
            .build()
        NotificationManagerCompat.from(appContext).notify(getNotificationId(), notification)
        // Stored in ISO form, which LocalDateTime.parse reads back in getEventsBetween.
        val now = LocalDateTime.now().toString()
        // plus builds a new set, leaving the returned one unmodified; two postings with the same
        // timestamp string collapse into one entry.
        events.edit { putStringSet(eventsKey, events.getStringSet(eventsKey, emptySet())!! + now) }
    }
}
