/*
 * Requests review info from the fragment's review manager and then launches the review flow on the
 * host activity. It returns without launching if the fragment has no activity.
 */
package app.home.presentation

import learn.english.lango.presentation.home.HomeFragment

internal suspend fun HomeFragment.showInAppReviewDialog() {
        val manager = reviewManager.value
        val requestReviewTask = manager.requestReview()
        val activity = activity ?: return
        reviewManager.value.launchReviewFlow(activity = activity, reviewInfo = requestReviewTask)
    }
