package app.store.review

import android.app.Activity

/**
 * A class that requests and launches the in-app review flow.
 */
public interface ReviewManager {
    /**
     * Requests a ReviewInfo object from the app store services.
     * The ReviewInfo is an opaque object that can be passed in to the launchReviewFlow method
     * to generate the in-app review UI.
     */
    public suspend fun requestReview(): ReviewInfoWrapper

    /**
     * Starts the in-app review UI over the current activity.
     *
     * @param activity The Foreground activity to launch the dialog on top of
     * @param reviewInfo Obtained by requestReview()
     */
    public suspend fun launchReviewFlow(
        activity: Activity,
        reviewInfo: ReviewInfoWrapper,
    )
}
