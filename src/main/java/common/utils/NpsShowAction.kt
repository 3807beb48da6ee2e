/*
 * Maps each survey state to the screen it shows. Waiting and done show nothing, so callers treat
 * null as no action.
 */
package common.utils

import app.nps.NpsManager.NpsState
import tech.torravel.npscore.models.ShowAction

/** What the survey's state shows, if anything. */
fun toShowAction(state: NpsState): ShowAction? = when (state) {
    NpsState.RATE -> ShowAction.NpsRateDialog
    NpsState.RATE_US -> ShowAction.RateUsDialog
    NpsState.REVIEW -> ShowAction.InAppReview
    NpsState.FEEDBACK -> ShowAction.NpsFeedbackForm
    NpsState.FINAL -> ShowAction.NpsFinalScreen
    NpsState.WAITING, NpsState.DONE -> null
}
