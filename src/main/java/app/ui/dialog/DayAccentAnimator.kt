/*
 * Factory that builds a new one-second color animator each time it is invoked. The animator blends
 * from 0 to the theme's colorAccentVariant and passes its frames to a DayAccentUpdateListener
 * built with this factory.
 */
package app.ui.dialog

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import learn.english.lango.utils.extensions.themeColor
import learn.english.lango.R
import learn.english.lango.utils.widgets.DayView

class DayAccentAnimator(
    val dayView: DayView,
    val context: Context
) : () -> ValueAnimator {
    override fun invoke(): ValueAnimator {
        return ValueAnimator.ofObject(
            ArgbEvaluator(),
            0,
            context.themeColor(R.attr.colorAccentVariant)
        ).apply {
            duration = 1000
            addUpdateListener(
                DayAccentUpdateListener(
                    this@DayAccentAnimator
                )
            )
        }
    }
}
