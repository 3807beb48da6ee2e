/*
 * Checks Google Play for a pending update and starts an immediate in-app update. getUpdateStatus
 * must succeed before startUpdateFlow is called. It caches the fetched AppUpdateInfo in a lateinit
 * field, which startUpdateFlow then passes to Play Core. Reading that field before it is set
 * throws.
 */
package app.store.update

import android.app.Activity
import android.content.Context
import app.store.tasks.await
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

/**
 * Concrete implementation that Uses Google Play Core to check if the update exists and starts it.
 */
public class InAppUpdateManager public constructor(appContext: Context) : AppUpdatesManager {
    private lateinit var currentUpdateInfo: AppUpdateInfo

    private val appUpdateManager = AppUpdateManagerFactory.create(appContext)

    override suspend fun getUpdateStatus(): UpdateStatus {
        return try {
            // The local val shadows the field. The also block stores the same info in the field
            // for startUpdateFlow.
            val currentUpdateInfo = appUpdateManager.appUpdateInfo.await().also {
                currentUpdateInfo = it
            }
            when (currentUpdateInfo.updateAvailability()) {
                UpdateAvailability.UPDATE_AVAILABLE -> UpdateStatus.Available(priority = currentUpdateInfo.updatePriority())
                // An update that the app has already started is reported as Downloaded.
                UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> UpdateStatus.Downloaded
                else -> UpdateStatus.Unknown
            }
        } catch (ex: Exception) {
            // A failed fetch yields Unknown instead of throwing, and the field keeps any info
            // stored by an earlier successful call.
            UpdateStatus.Unknown
        }
    }

    override fun startUpdateFlow(activity: Activity) {
        // IMMEDIATE requests the blocking full-screen update flow.
        val appUpdateOptions = AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build()
        appUpdateManager.startUpdateFlow(
            /* appUpdateInfo = */ currentUpdateInfo,
            /* activity = */ activity,
            /* options = */ appUpdateOptions,
        )
    }
}
