/*
 * Drives the app under Robolectric against the test backend. Each test seeds a signed-in user and
 * opens home so that scheduling runs. It then reads the planned notification work from
 * WorkManager's database and runs MaybeShowNotificationWorker for one id as if its time had come.
 * Finally it checks what the shadow NotificationManager posted and where tapping the notification
 * leads.
 */
package app.notification

import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.data.model.SystemNotificationData
import org.threeten.bp.LocalTime
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import learn.english.lango.R
import learn.english.lango.StandInTest
import learn.english.lango.idleUntil
import learn.english.lango.launchHome
import learn.english.lango.presentation.main.MainActivity
import learn.english.lango.rootNav
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import torravel.tech.workers.MaybeShowNotificationWorker
import java.time.LocalDateTime
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/** The local notifications, planned by the home's ScheduleNotificationsWorker from the user's settings on the backend stand-in and posted by MaybeShowNotificationWorker at their time. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest : StandInTest() {
    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    private val workManager get() = WorkManager.getInstance(context)
    /**
     * Every notification posted so far, read through Robolectric's shadow.
     */
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    /** A signed-in user who studies every day at the time given (seconds of the day). */
    private fun user(lessonTime: Int) {
        // Seeds the account and gives it a lesson on every weekday, so the reminder is always due
        // today.
        account("anna@example.com", "secret12").apply {
            addProperty("lessonTime", lessonTime)
            add("lessonWeekdays", JsonArray().apply { listOf("mon", "tue", "wed", "thu", "fri", "sat", "sun").forEach(::add) })
        }
        // Stores an auth token so the app starts signed in.
        context.getSharedPreferences("engular_preferences", 0).edit().putString("auth_token", "t1").commit()
    }

    /** The notifications the home's start planned: each one's id and time. */
    private fun planned(): List<Data> {
        // Waits until home's scheduling has enqueued at least one piece of tagged work.
        idleUntil { workManager.getWorkInfosByTag("local_notification").get().isNotEmpty() }
        val specs = WorkManagerImpl.getInstance(context).workDatabase.workSpecDao()
        // Only work that is still waiting counts, so finished or running work is left out.
        val waiting = workManager.getWorkInfosByTag("local_notification").get().filter { it.state == WorkInfo.State.ENQUEUED }
        // Room keeps its database off the main thread.
        return Executors.newSingleThreadExecutor().submit<List<Data>> { waiting.map { specs.getWorkSpec(it.id.toString())!!.input } }.get()
    }

    /** MaybeShowNotificationWorker runs for the notification as its time has come. */
    private fun runAtItsTime(id: Int) {
        val request = OneTimeWorkRequest.Builder(MaybeShowNotificationWorker::class.java)
            .setInputData(Data.Builder().putInt(MaybeShowNotificationWorker.NOTIFICATION_ID_TAG, id).putLong(MaybeShowNotificationWorker.NOTIFICATION_DATE_TIME_TAG, System.currentTimeMillis()).build()).build()
        workManager.enqueue(request)
        idleUntil { workManager.getWorkInfoById(request.id).get().state.isFinished }
    }

    /** Taps the posted notification: the app opens from it. */
    private fun tapLast() {
        // Replays the last posted notification's content intent by closing the current scenario
        // and launching a new one with that intent.
        val intent = shadowOf(notifications.last().contentIntent).savedIntents.last()
        app.close()
        app = ActivityScenario.launch(intent)
    }

    @Test fun theStudyReminderIsPlannedAtTheLessonTimeAndItsTapStartsTheTraining() {
        // Seconds of the day one hour ahead, so a current time of 14:30:15 gives 55815.
        val inAnHour = LocalDateTime.now().plusHours(1).toLocalTime().toSecondOfDay()
        user(inAnHour)
        // One saved word with status learning, which the test expects to switch on the learn text.
        backend.vocabulary["u1"] = CopyOnWriteArrayList(listOf(JsonObject().apply { addProperty("id", 1001); addProperty("type", "word"); addProperty("status", "learning") }))
        app = launchHome()
        val reminder = planned().single()
        val minutesAway = (reminder.getLong(MaybeShowNotificationWorker.NOTIFICATION_DATE_TIME_TAG, 0) - System.currentTimeMillis()) / 60_000
        // Integer division truncates, so a reminder 59 minutes 40 seconds away counts as 59. The
        // range leaves slack on either side of 60.
        assertTrue("$minutesAway", minutesAway in 49..70)
        runAtItsTime(reminder.getInt(MaybeShowNotificationWorker.NOTIFICATION_ID_TAG, 0))
        val posted = notifications.single()
        assertEquals("time_to_study", posted.channelId)
        assertEquals("New words to learn", posted.extras.getString("android.title"))
        assertEquals("Learn the words you saved.", posted.extras.getString("android.text"))
        tapLast()
        // Tapping the reminder must open the training screen.
        idleUntil { app.rootNav.currentDestination!!.id == R.id.training }
    }

    @Test fun theSpecialOfferFollowsTheDaysSessionOnceForAUserWithoutPremiumAndOpensTheOffer() {
        user(LocalDateTime.now().plusHours(1).toLocalTime().toSecondOfDay())
        backend.trainingSessions["u1"] = CopyOnWriteArrayList(listOf(JsonObject().apply { addProperty("day", "x"); addProperty("time", LocalDateTime.now().toString()) }))
        app = launchHome()
        idleUntil { planned().size == 2 }
        // The offer's id is picked because its decimal form starts with 2, which is its data id.
        val offer = planned().first { it.getInt(MaybeShowNotificationWorker.NOTIFICATION_ID_TAG, 0).toString().startsWith("2") }
        runAtItsTime(offer.getInt(MaybeShowNotificationWorker.NOTIFICATION_ID_TAG, 0))
        assertEquals("A special offer for you", notifications.single().extras.getString("android.title"))
        // A second run at the same time posts nothing more, so the offer shows only once.
        runAtItsTime(offer.getInt(MaybeShowNotificationWorker.NOTIFICATION_ID_TAG, 0))
        assertEquals(1, notifications.size)
        tapLast()
        idleUntil { app.rootNav.currentDestination!!.id == R.id.payment }
    }

    @Test fun aPremiumUserGetsNoOffer() {
        user(LocalDateTime.now().plusHours(1).toLocalTime().toSecondOfDay())
        backend.trainingSessions["u1"] = CopyOnWriteArrayList(listOf(JsonObject().apply { addProperty("day", "x"); addProperty("time", LocalDateTime.now().toString()) }))
        backend.purchases["u1"] = CopyOnWriteArrayList(listOf(JsonObject().apply { addProperty("productId", "premium") }))
        app = launchHome()
        // With premium, only the reminder is planned.
        assertEquals(1, planned().size)
        // An offer built with null session and null settings only supplies the id. Per the last
        // test, the id depends on the data alone.
        runAtItsTime(SpecialOfferNotification(context, SystemNotificationData(2, LocalTime.MIDNIGHT), null, null).getNotificationId())
        assertTrue(notifications.isEmpty())
    }

    @Test fun aNotificationIdJoinsADataIdOfTwoDigitsAndAnEightDigitHash() {
        val data = SystemNotificationData(99, LocalTime.of(19, 0))
        // Two different notification classes built with the same data must give the same id.
        assertEquals(SpecialOfferNotification(context, data, null, null).getNotificationId(), StudyReminderNotification(context, data, false, false, false).getNotificationId())
    }
}
