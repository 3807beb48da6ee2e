/*
 * Builds the notification list afresh from the backend settings on every call, so both scheduling
 * and the later show check follow the settings as they are at that moment. scheduleNotifications
 * lets each notification plan its own work. maybeShowNotification finds one notification by id and
 * asks it whether to post. cancelAll clears both the posted notifications and the planned work.
 */
package notifications

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import androidx.work.WorkManager
import app.data.model.LessonSettings
import app.data.model.Session
import app.data.model.SystemNotificationData
import app.data.network.mapper.DayOfWeekFromApiMapper
import app.notification.SpecialOfferNotification
import app.notification.StudyReminderNotification
import core.notification.LocalNotification
import learn.english.lango.data.network.LangoApi
import learn.english.lango.domain.model.TrainingType
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime

/**
 * The app's local notifications, planned from the user's settings on the backend: the study reminder on the
 * lesson weekdays at the lesson time, the special offer after the day's session. The app sets [instance] at its start.
 */
class NotificationsProvider(private val context: Context, private val api: LangoApi) {

    /** The notifications of the user's settings now; none without an account. */
    private suspend fun notifications(): List<LocalNotification> {
        val settings: LessonSettings = api.getUserSettings()
        val session = settings.lastSession?.let { Session(LocalDateTime.parse(it)) }
        // The reminder exists only on a lesson weekday. The mapper turns the backend's weekday
        // values into DayOfWeek.
        val reminder = if (LocalDate.now().dayOfWeek in settings.lessonWeekdays.map(DayOfWeekFromApiMapper()::map)) {
            // lessonTime is in seconds of the day, so 68400 gives 19:00. Each mode is on when its
            // word count is above zero.
            StudyReminderNotification(
                context, SystemNotificationData(STUDY_REMINDER, LocalTime.ofSecondOfDay(settings.lessonTime.toLong())), dueTodayOnly = true,
                learnMode = api.getWordsCount(TrainingType.LEARN.analyticsTitle) > 0,
                reviseMode = api.getWordsCount(TrainingType.REVISE.analyticsTitle) > 0
            )
        } else null
        // The offer is always built, and its own checks decide whether it shows.
        val offer = SpecialOfferNotification(context, SystemNotificationData(SPECIAL_OFFER, LocalTime.MIDNIGHT), session, settings)
        return listOfNotNull(reminder, offer)
    }

    /** Each notification schedules itself as its rules say. */
    suspend fun scheduleNotifications() = notifications().forEach { it.scheduleNotification() }

    /** At its time: the notification is posted when it should be. */
    suspend fun maybeShowNotification(id: Int, dateTime: LocalDateTime) {
        // An id missing from today's list is dropped without posting, such as the reminder on a
        // day with no lesson.
        val notification = notifications().firstOrNull { it.getNotificationId() == id } ?: return
        if (notification.shouldNotify(dateTime)) notification.show()
    }

    /** Every posted notification and every one still waiting for its time. */
    fun cancelAll() {
        NotificationManagerCompat.from(context).cancelAll()
        // Planned notifications are work tagged NOTIFICATION_TAG, so this call cancels all of them
        // at once.
        WorkManager.getInstance(context).cancelAllWorkByTag(NOTIFICATION_TAG)
    }

    companion object {
        const val NOTIFICATION_TAG = "local_notification"
        private const val STUDY_REMINDER = 1
        private const val SPECIAL_OFFER = 2
        /**
         * Must be set before ScheduleNotificationsWorker runs, because that worker dereferences it
         * with !!.
         */
        var instance: NotificationsProvider? = null
    }
}

/** The name MaybeShowNotificationWorker knows it by. */
typealias NotificationPresenterHolder = NotificationsProvider
