/*
 * Handles a tap on one NPS option by storing its value in the dialog and enabling submit for
 * positive values.
 */
package app.rating.dialog

import android.view.View
import androidx.core.view.children

class RatingOptionClickListener(
    private val ratingValue: Int,
    private val dialog: NpsRateDialog
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val binding = dialog.binding
        dialog.selectedRating = ratingValue
        binding.btnSubmit.isEnabled = ratingValue > 0
        // Highlight every option up to and including the chosen one
        for (child in binding.llRating.children) {
            // Tapping 7 selects ids 1 through 7 and deselects 8 through 10.
            child.isSelected = child.id <= ratingValue
        }
    }

}
