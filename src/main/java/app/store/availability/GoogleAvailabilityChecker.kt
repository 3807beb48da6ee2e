/*
 * Maps the Google Play Services status code for the version this build requires onto the three
 * store availability states, and shows Google's own error dialog when the user can fix the
 * problem. The two methods share no cached result: each one queries the code again, so they may be
 * called in any order.
 */
package app.store.availability

import android.app.Activity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GoogleApiAvailabilityLight

/**
 * Concrete implementation that performs availability diagnostics and resolution using Google Play
 * Services, if available.
 */
public class GoogleAvailabilityChecker : AvailabilityChecker {
    private val googleApiAvailability = GoogleApiAvailability.getInstance()

    override fun checkAvailability(activity: Activity): AvailabilityStatus {
        val connectionResultCode =
            googleApiAvailability.isGooglePlayServicesAvailable(
                activity,
                GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE,
            )
        return when {
            connectionResultCode == ConnectionResult.SUCCESS ->
                AvailabilityStatus.LATEST_INSTALLED

            // Any failing code that Google marks as user-resolvable becomes USER_ACTION_NEEDED,
            // and every other failure becomes ERROR.
            googleApiAvailability.isUserResolvableError(connectionResultCode) ->
                AvailabilityStatus.USER_ACTION_NEEDED

            else -> AvailabilityStatus.ERROR
        }
    }

    override fun showResolutionDialog(activity: Activity) {
        val connectionResultCode =
            googleApiAvailability.isGooglePlayServicesAvailable(
                activity,
                GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE,
            )

        val dialog = googleApiAvailability.getErrorDialog(
            activity,
            connectionResultCode,
            /* requestCode = */ 0,
        )

        // The returned dialog is nullable, so nothing is shown when none is given, and the method
        // returns without waiting for the user's choice.
        dialog?.show()
    }
}
