// Stand-in for Google Play services' availability API (no Play services run here): it always
// answers that Play services are installed and current. Only the members the app calls.
package com.google.android.gms.common

import android.app.Activity
import android.app.Dialog
import android.content.Context

object ConnectionResult {
    const val SUCCESS = 0
}

object GoogleApiAvailabilityLight {
    const val GOOGLE_PLAY_SERVICES_VERSION_CODE = 12451000
}

class GoogleApiAvailability private constructor() {
    fun isGooglePlayServicesAvailable(context: Context, minApkVersion: Int) = ConnectionResult.SUCCESS

    /**
     * Always false here; Play services answers true for codes such as SERVICE_MISSING.
     */
    fun isUserResolvableError(errorCode: Int) = false

    fun getErrorDialog(activity: Activity, errorCode: Int, requestCode: Int): Dialog? = null

    companion object {
        private val instance = GoogleApiAvailability()

        @JvmStatic fun getInstance() = instance
    }
}
