package app.explore.words

import android.text.SpannableString
import p0.a.a.x.i

/**
 * Passes the string and both ints through unchanged, in the same order.
 */
object SpanApplier : (SpannableString, Int, Int) -> Unit {
    override fun invoke(p1: SpannableString, p2: Int, p3: Int) {
        i.h(p1, p2, p3)
    }
}
