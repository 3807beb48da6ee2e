package app.store.update

import android.app.Activity

/**
 * A class that handles the update process within your app.
 */
public interface AppUpdatesManager {
    /** Returns the update status in the form of [UpdateStatus] sealed class. */
    public suspend fun getUpdateStatus(): UpdateStatus

    /**
     * Starts an immediate update process for the update found by [getUpdateStatus].
     *
     * @param activity The Foreground activity to launch the dialog on top of.
     */
    public fun startUpdateFlow(activity: Activity)
}
