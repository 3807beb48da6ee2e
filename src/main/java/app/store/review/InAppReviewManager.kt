package app.store.review

import android.app.Activity
import android.content.Context
import com.google.android.play.core.ktx.launchReview
import com.google.android.play.core.ktx.requestReview
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory

/**
 * Concrete implementation that Uses Google Play Core to launch the in-app review flow
 */
public class InAppReviewManager public constructor(appContext: Context) : ReviewManager {
    private val reviewManager = ReviewManagerFactory.create(appContext)
    /**
     * The wrapper holds the Play Core ReviewInfo, which launchReviewFlow casts back.
     */
    override suspend fun requestReview(): ReviewInfoWrapper =
        ReviewInfoWrapper(reviewManager.requestReview())

    override suspend fun launchReviewFlow(
        activity: Activity,
        reviewInfo: ReviewInfoWrapper,
    ) {
        // Throws ClassCastException if the wrapper holds anything other than a ReviewInfo from
        // requestReview.
        val reviewInfoInternal = reviewInfo.data as ReviewInfo
        reviewManager.launchReview(activity, reviewInfoInternal)
    }
}
