/*
 * Shows a bottom sheet where the user picks a score from 1 to 10 and submits it. When the view is
 * created, it builds ten option views, reports the display through NpsManager.onShown and wires
 * the submit button. Each option's RatingOptionClickListener writes selectedRating back into this
 * dialog and updates the highlighting through the public binding. Submitting passes the current
 * selectedRating to saveRating and then dismisses the sheet.
 */
package app.rating.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import app.ui.dialog.BottomSheetBase
import app.nps.NpsManager
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import learn.english.lango.R
import learn.english.lango.databinding.DialogNpsRateBinding
import org.koin.android.ext.android.inject
import learn.english.lango.utils.extensions.applyPadding
import learn.english.lango.utils.extensions.clicks

class NpsRateDialog : BottomSheetBase(
    R.layout.dialog_nps_rate
) {

    /**
     * Public so that RatingOptionClickListener can enable the submit button and select option
     * views.
     */
    val binding by viewBinding(DialogNpsRateBinding::bind)
    private val analytics by inject<NpsManager>()

    /**
     * Stays -1 until an option is tapped, then holds that option's value from 1 to 10.
     */
    var selectedRating: Int = -1

    /**
     * Applies only the bottom inset, and only when it is positive; the other sides are ignored.
     */
    override fun setBottomPadding(left: Int, top: Int, right: Int, bottom: Int) {
        if (bottom > 0) {
            binding.root.applyPadding(bottom = bottom)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setup LinearLayout with ratings
        binding.llRating.run {
            // Clears any existing children so the row holds exactly the ten options built below.
            removeAllViews()

            for (i in 1..10) {
                val item = LayoutInflater
                    .from(this@NpsRateDialog.context)
                    .inflate(R.layout.item_nps_rate_variant, binding.llRating, false)
                val text = item.findViewById<AppCompatTextView>(R.id.tvText)
                    ?: throw NullPointerException(
                        "Missing required view with ID: " + item.resources.getResourceName(R.id.tvText)
                    )
                val frameLayout = item as FrameLayout
                // The view id equals the score, and RatingOptionClickListener compares ids against
                // the chosen score to decide the highlighting.
                frameLayout.id = i

                val layoutParams = frameLayout.layoutParams as LinearLayout.LayoutParams
                // With equal weights, the ten options share the row evenly.
                layoutParams.weight = 1f

                frameLayout.layoutParams = layoutParams

                text.text = i.toString()

                frameLayout.setOnClickListener(RatingOptionClickListener(i, this@NpsRateDialog))

                addView(frameLayout)
            }
        }

        analytics.onShown()

        // Taps less than 500 ms apart collapse into one emission, delivered 500 ms after the last
        // tap, so a burst saves once; collection runs in the dialog's lifecycleScope.
        binding.btnSubmit.clicks()
            .debounce(500)
            .onEach {
                analytics.saveRating(selectedRating)
                dismiss()
            }.launchIn(lifecycleScope)
    }

    companion object

}
