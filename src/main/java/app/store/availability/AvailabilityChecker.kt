package app.store.availability

import android.app.Activity

/**
 * A class that performs availability diagnostics and resolution on the store.
 */
public interface AvailabilityChecker {
    /**
     * Returns the availability status of the store.
     *
     * @param activity The activity used for the check
     */
    public fun checkAvailability(activity: Activity): AvailabilityStatus

    /**
     * Attempts to resolve {@link AvailabilityStatus#USER_ACTION_NEEDED} by launching the relevant
     * dialog and returns without checking for the final state.
     * @param activity The Foreground activity to show optional resolution dialogs over
     */
    public fun showResolutionDialog(activity: Activity)
}
