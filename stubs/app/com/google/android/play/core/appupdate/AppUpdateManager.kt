// Stand-in for Play Core's in-app update (no Play Store runs here): the update's availability is the
// setting `AppUpdateManagerFactory.availability`, none by default; the update flow only counts its starts.
package com.google.android.play.core.appupdate

import android.app.Activity
import android.content.Context
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.Task

class AppUpdateInfo internal constructor(private val availability: Int, private val priority: Int) {
    fun updateAvailability() = availability
    fun updatePriority() = priority
}

class AppUpdateOptions private constructor(val appUpdateType: Int) {
    class Builder internal constructor(private val type: Int) {
        fun build() = AppUpdateOptions(type)
    }

    companion object {
        @JvmStatic fun newBuilder(appUpdateType: Int) = Builder(appUpdateType)
    }
}

class AppUpdateManager internal constructor() {
    /** How many update flows were started. */
    var startedFlows = 0
        private set

    /**
     * Priority is always 0 here; Play Core reports the release's set priority.
     */
    val appUpdateInfo: Task<AppUpdateInfo> get() = Task(AppUpdateInfo(AppUpdateManagerFactory.availability, 0))

    fun startUpdateFlow(appUpdateInfo: AppUpdateInfo, activity: Activity, options: AppUpdateOptions): Task<Int> {
        startedFlows++
        return Task(Activity.RESULT_OK)
    }
}

object AppUpdateManagerFactory {
    /** The availability that the update info reports (UpdateAvailability). */
    var availability = UpdateAvailability.UPDATE_NOT_AVAILABLE
    private val manager = AppUpdateManager()

    /**
     * Unlike Play Core, the context is ignored and all callers share this manager.
     */
    @JvmStatic fun create(context: Context) = manager
}
