/*
 * A singleton that can be passed as a function value or called through apply; both set one bold
 * span over the given range.
 */
package app.explore.words

import android.text.SpannableString
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan

/**
 * Makes the text from start to end bold.
 */
object SpanApplier : (SpannableString, Int, Int) -> Unit {
    override fun invoke(text: SpannableString, start: Int, end: Int) {
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range from turning bold.
        text.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun apply(text: SpannableString, start: Int, end: Int) = invoke(text, start, end)
}
