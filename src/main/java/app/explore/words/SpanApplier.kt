package app.explore.words

import android.text.SpannableString
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan

/**
 * Passes the string and both ints through unchanged, in the same order.
 */
object SpanApplier : (SpannableString, Int, Int) -> Unit {
    override fun invoke(p1: SpannableString, p2: Int, p3: Int) {
        p1.setSpan(StyleSpan(Typeface.BOLD), p2, p3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun apply(text: SpannableString, start: Int, end: Int) = invoke(text, start, end)
}
