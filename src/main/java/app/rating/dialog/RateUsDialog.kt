/*
 * Shows a rate-the-app dialog with a star rating, a close icon and a rate button. Closing logs an
 * event and dismisses the dialog. Any rating change fades the content in and shows the rate button
 * only while at least one star is set. The button's SendRatingClickListener reads the rating from
 * the shared binding and logs it through the public analytics field.
 */
package app.rating.dialog

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import app.nps.NpsManager
import core.common.presentation.base.BaseDialog
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.R
import learn.english.lango.databinding.DialogRateUsBinding
import org.koin.android.ext.android.inject
import learn.english.lango.utils.extensions.fadeIn

class RateUsDialog : BaseDialog(
    layoutId = R.layout.dialog_rate_us
) {

    /**
     * Public so that SendRatingClickListener can log through it.
     */
    val analytics by inject<NpsManager>()
    private val binding by viewBinding(DialogRateUsBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setLoading(false)

        binding.ivClose.setOnClickListener {
            analytics.logEvent("t_rate_app__close__click")
            dismiss()
        }
        binding.crbRating.setRatingChangeListener { stars ->
            fadeIn(binding.cvContent)
            // Toggles only on a change of state, for example 3 stars shows the button and 0 hides
            // it.
            if (stars > 0 && !binding.btnRate.isVisible) {
                binding.btnRate.isVisible = true
            } else if (stars <= 0 && binding.btnRate.isVisible) {
                binding.btnRate.isVisible = false
            }
        }
        binding.btnRate.setOnClickListener(SendRatingClickListener(binding, this@RateUsDialog))
        analytics.logScreenEvent("t_rate_app__screen__load")
    }

    companion object

}
