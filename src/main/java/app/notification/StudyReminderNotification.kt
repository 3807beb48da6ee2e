/*
 * Builds a daily study reminder whose type is revise, learn or plain study, picked from two mode
 * flags with revise checked first. The type, together with a random variant fixed when the object
 * is built, chooses the title, body, large icon and push number. It also sets the arguments of the
 * deep link into the home screen through MainActivity. scheduleNotification takes the time of day
 * from the notification data, moves it to the next day once that time has passed, and shifts it by
 * a random few minutes. shouldNotify lets the reminder through only when dueTodayOnly is set, no
 * events fall in today's window, and the given time is not after the clock.
 */
package app.notification

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.os.bundleOf
import androidx.navigation.NavDeepLinkBuilder
import app.data.model.SystemNotificationData
import learn.english.lango.R
import learn.english.lango.domain.model.TrainingType
import learn.english.lango.presentation.home.HomeFragment
import learn.english.lango.presentation.main.MainActivity
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import kotlin.math.abs
import kotlin.random.Random

class StudyReminderNotification(
    appContext: Context,
    private val systemNotificationData: SystemNotificationData,
    private val dueTodayOnly: Boolean,
    private val learnMode: Boolean,
    private val reviseMode: Boolean
) : BaseNotification(appContext) {

    /**
     * analyticsId is what getPushType returns, so it labels the push in the deep-link arguments.
     */
    enum class ReminderType(val analyticsId: String) {
        REVISE("words_revise"),
        LEARN("words_learn"),
        STUDY("regular")
    }

    private val channelId = "time_to_study"

    private val reviseTitles = listOf(
        getString(R.string.notification_revise_title_1),
        getString(R.string.notification_revise_title_2)
    )

    private val reviseBodies = listOf(
        getString(R.string.notification_revise_body_1),
        getString(R.string.notification_revise_body_2)
    )

    private val studyBodies = listOf(
        getString(R.string.notification_study_body_1),
        getString(R.string.notification_study_body_2)
    )

    /**
     * Drawn once per instance as 0 or 1. It indexes the two-entry title and body lists and picks
     * the push number, so these stay matched: index 1 with REVISE gives the second revise title,
     * the second revise body and push number 5.
     */
    private val variantIndex = Random.nextInt(0, 2)

    override suspend fun shouldNotify(now: LocalDateTime): Boolean {
        val nowEra = LocalDateTime.now()
        // Without dueTodayOnly the reminder is never shown. With it, the window runs from 00:00 to
        // 23:59 of today, and any event returned in that window suppresses the reminder.
        return if (dueTodayOnly) {
            val startDate = LocalDate.now().atStartOfDay()
            val endDate = LocalDate.now().plusDays(1).atStartOfDay().minusMinutes(1)
            val presenters = getEventsBetween(startDate, endDate)
            presenters.isEmpty() &&
                    nowEra.isBefore(now).not()
        } else {
            false
        }
    }

    override fun getNotificationId(): Int {
        val id = systemNotificationData.hashCode()
        // Dividing before abs means Int.MIN_VALUE is never passed to abs. For example, id 12 and
        // hash -98765 give "12" + 987 = 12987. A concatenation beyond Int range wraps round.
        val deviation = abs(id / 100)
        // the data id followed by a hash-derived suffix
        return (systemNotificationData.id.toString() + deviation).toLong().toInt()
    }

    override fun getPushType(): String {
        return getReminderType().analyticsId
    }

    override fun getChannelId(): String {
        return channelId
    }

    override suspend fun getLargeIcon(): Bitmap {
        val iconRes = when (getReminderType()) {
            ReminderType.REVISE -> R.drawable.img_large_icon_revise
            ReminderType.LEARN -> R.drawable.img_large_icon_learn
            ReminderType.STUDY -> R.drawable.img_large_icon_study
        }
        return BitmapFactory.decodeResource(appContext.resources, iconRes)
    }

    override suspend fun getBody(): String {
        return when (getReminderType()) {
            ReminderType.REVISE -> reviseBodies[variantIndex]
            ReminderType.LEARN -> getString(R.string.notification_learn_body)
            ReminderType.STUDY -> studyBodies[variantIndex]
        }
    }

    /**
     * REVISE and LEARN pass their training type to HomeFragment.createArgs along with the push
     * type and number. STUDY has no training type and puts only the push number and type into the
     * bundle.
     */
    override suspend fun getContentIntent(): PendingIntent {
        val extraPairs = when (getReminderType()) {
            ReminderType.REVISE -> HomeFragment.createArgs(
                TrainingType.REVISE, getPushType(), getPushNumber()
            )
            ReminderType.LEARN -> HomeFragment.createArgs(
                TrainingType.LEARN, getPushType(), getPushNumber()
            )
            ReminderType.STUDY -> bundleOf(
                "arg_push_num" to getPushNumber(),
                "arg_push_type" to getPushType()
            )
        }
        return NavDeepLinkBuilder(appContext)
            .setGraph(R.navigation.graph_root)
            .setComponentName(
                ComponentName(appContext, MainActivity::class.java)
            )
            .setDestination(R.id.home)
            .setArguments(extraPairs)
            .createPendingIntent()
    }

    override suspend fun getTitle(): String {
        return when (getReminderType()) {
            ReminderType.REVISE -> reviseTitles[variantIndex]
            ReminderType.LEARN -> getString(R.string.notification_learn_title)
            ReminderType.STUDY -> getString(R.string.notification_study_title)
        }
    }

    override suspend fun scheduleNotification() {
        // Today's date plus the configured time of day as seconds; if that moment has passed, it
        // moves to tomorrow. Example: a time of 08:00 read at 09:00 gives 08:00 tomorrow.
        val baseTime = LocalDate.now().atStartOfDay().plusSeconds(systemNotificationData.time.toSecondOfDay().toLong())
            .let {
                if (it.isBefore(LocalDateTime.now())) it.plusDays(1) else it
            }
        // spreads reminders over a window of plus or minus ten minutes
        val diversity = (Random.nextInt(0, 21) - 10).toLong()
        // nextInt(0, 21) yields 0..20, so the offset is -10..+10 minutes; a base of 19:00 lands
        // between 18:50 and 19:10. A time that the offset puts in the past moves to the next day.
        val scheduleTime = baseTime.plusMinutes(diversity).let { if (it.isBefore(LocalDateTime.now())) it.plusDays(1) else it }
        schedule(scheduleTime)
    }

    /**
     * Each type and variant maps to its own number: STUDY 1 or 2, LEARN 3, REVISE 4 or 5.
     */
    override fun getPushNumber(): Int {
        return when (getReminderType()) {
            ReminderType.REVISE -> if (variantIndex == 0) 4 else 5
            ReminderType.LEARN -> 3
            ReminderType.STUDY -> if (variantIndex == 0) 1 else 2
        }
    }

    /**
     * reviseMode is checked first, so with both flags set the type is REVISE; with neither flag
     * set it is STUDY.
     */
    fun getReminderType(): ReminderType {
        return when {
            reviseMode -> ReminderType.REVISE
            learnMode -> ReminderType.LEARN
            else -> ReminderType.STUDY
        }
    }
}
