// Stand-in for Play Core's Kotlin extensions (not served): suspending forms of the review calls.
package com.google.android.play.core.ktx

import android.app.Activity
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager

/**
 * Never suspends: it reads an already finished task, where Play Core's version awaits completion.
 */
suspend fun ReviewManager.requestReview(): ReviewInfo = requestReviewFlow().result

suspend fun ReviewManager.launchReview(activity: Activity, reviewInfo: ReviewInfo) {
    launchReviewFlow(activity, reviewInfo).result
}
