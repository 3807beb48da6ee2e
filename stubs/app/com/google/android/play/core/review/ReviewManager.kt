// Stand-in for Play Core's in-app review (no Play Store runs here): a review can always be requested,
// and its flow completes at once. Only the members the app calls.
package com.google.android.play.core.review

import android.app.Activity
import android.content.Context
import com.google.android.play.core.tasks.Task

class ReviewInfo internal constructor()

class ReviewManager internal constructor() {
    /** How many review flows were launched. */
    var launchedReviews = 0
        private set

    fun requestReviewFlow() = Task(ReviewInfo())

    fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Unit> {
        launchedReviews++
        return Task(Unit)
    }
}

object ReviewManagerFactory {
    private val manager = ReviewManager()

    /**
     * Unlike Play Core, the context is ignored and all callers share this manager.
     */
    @JvmStatic fun create(context: Context) = manager
}
