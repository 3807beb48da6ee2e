package notifications

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import androidx.work.WorkManager

/** The app's local notifications: it schedules them and cancels them. The app sets [instance] at its start. */
class NotificationsProvider(private val context: Context) {

    /** Every posted notification and every one still waiting for its time. */
    fun cancelAll() {
        NotificationManagerCompat.from(context).cancelAll()
        WorkManager.getInstance(context).cancelAllWorkByTag(NOTIFICATION_TAG)
    }

    companion object {
        const val NOTIFICATION_TAG = "local_notification"
        var instance: NotificationsProvider? = null
    }
}
