/*
 * A RatingBar that reports its ratings to a Kotlin lambda.
 */
package learn.english.lango.utils.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.RatingBar

/** Stars that tell their listener each rating the user gives. */
class CustomRatingBar(context: Context, attrs: AttributeSet?) : RatingBar(context, attrs) {
    /**
     * Passes on only the rating and drops the bar and the fromUser flag, so changes made in code
     * are reported too.
     */
    fun setRatingChangeListener(listener: (Float) -> Unit) = setOnRatingBarChangeListener { _, rating, _ -> listener(rating) }
}
