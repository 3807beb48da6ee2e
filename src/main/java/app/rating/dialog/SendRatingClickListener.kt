/*
 * Logs the star rating current at tap time under the send event, then dismisses the rate-us
 * dialog.
 */
package app.rating.dialog

import android.view.View
import learn.english.lango.databinding.DialogRateUsBinding

class SendRatingClickListener(
    private val binding: DialogRateUsBinding,
    private val dialog: RateUsDialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.analytics.logRatingEvent("t_rate_app__send__click", binding.crbRating.rating)
        dialog.dismiss()
    }

}
