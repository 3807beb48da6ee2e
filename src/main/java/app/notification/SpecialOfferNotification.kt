/*
 * Builds a special-offer notification for users who are not premium, on the same channel id as the
 * study reminders, and opening the home screen through MainActivity. scheduleNotification picks
 * its time from the user's last session. shouldNotify checks again at delivery: settings must be
 * present, premium must be off, the given time must not be after the clock, and no events may be
 * scheduled. Both steps use the same hasEventsToday check, so while any event exists the offer is
 * neither scheduled nor shown.
 */
package app.notification

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.os.bundleOf
import androidx.navigation.NavDeepLinkBuilder
import app.data.model.LessonSettings
import app.data.model.Session
import app.data.model.SystemNotificationData
import core.notification.LocalNotification
import kotlin.math.abs
import learn.english.lango.R
import learn.english.lango.presentation.main.MainActivity
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime

class SpecialOfferNotification(
    appContext: Context,
    private val systemNotificationData: SystemNotificationData,
    private val userProgress: Session?,
    private val userSettings: LessonSettings?
) : LocalNotification(appContext) {

    private val channelId = "time_to_study"

    /**
     * today is the current clock, so today.isBefore(now).not() holds when the passed time is at or
     * before the clock; a now that lies in the future blocks the notification.
     */
    override suspend fun shouldNotify(now: LocalDateTime): Boolean {
        val today = LocalDateTime.now()
        return userSettings != null
                && userSettings.isPremium.not()
                && today.isBefore(now).not()
                && hasEventsToday().not()
    }

    override fun getNotificationId(): Int {
        val id = systemNotificationData.hashCode()
        // Dividing before abs means Int.MIN_VALUE is never passed to abs. For example, id 7 and
        // hash 123456 give "7" + 1234 = 71234. A longer result beyond Int range wraps round.
        val deviation = abs(id / 100)
        // the data id followed by a hash-derived suffix
        return (systemNotificationData.id.toString() + deviation).toLong().toInt()
    }

    override fun getPushType(): String = "offer_push"

    override fun getChannelId(): String {
        return channelId
    }

    override suspend fun getLargeIcon(): Bitmap? {
        return BitmapFactory.decodeResource(
            appContext.resources,
            R.drawable.img_special_offer_push
        )
    }

    override suspend fun getBody(): String {
        return getString(R.string.special_offer_notification_message)
    }

    /**
     * Deep link to the home destination of the root graph, launched through MainActivity, carrying
     * the push type, the title from getTitle and the int 1 under action-key.
     */
    override suspend fun getContentIntent(): PendingIntent {
        return NavDeepLinkBuilder(appContext)
            .setGraph(R.navigation.graph_root)
            .setDestination(R.id.home)
            .setComponentName(
                ComponentName(appContext, MainActivity::class.java)
            )
            .setArguments(
                bundleOf(
                    "arg_push_type" to getPushType(),
                    "arg_push_title" to getTitle()
                ).apply {
                    putInt("action-key", 1)
                }
            )
            .createPendingIntent()
    }

    override suspend fun getTitle(): String {
        return getString(R.string.special_offer_notification_title)
    }

    override suspend fun scheduleNotification() {
        // If hasEventsToday finds any event, no time is picked and nothing is scheduled; a session
        // not dated today also leaves the time null.
        val notificationTime = if (hasEventsToday()) null else {
            val todaySession = userProgress?.date
            val isFinishedToday =
                userProgress?.date?.toLocalDate()?.equals(LocalDate.now()) == true
            // A null settings object counts as not premium here, since null != true. Example: a
            // session finished today at 14:00 gives 15:00; if the clock already reads 16:30, that
            // time has passed and it becomes 17:30.
            if (isFinishedToday && userSettings?.isPremium != true) {
                val studyTime = todaySession?.plusHours(1)
                if (studyTime != null) {
                    val now = LocalDateTime.now()
                    if (studyTime.isBefore(now)) now.plusHours(1) else studyTime
                } else null
            } else null
        }
        notificationTime?.let { schedule(it) }
    }

    // looks at every scheduled event, not only today's
    fun hasEventsToday(): Boolean {
        val eStart = LocalDateTime.MIN
        val eEnd = LocalDateTime.MAX
        return getEventsBetween(eStart, eEnd).isNotEmpty()
    }
}
