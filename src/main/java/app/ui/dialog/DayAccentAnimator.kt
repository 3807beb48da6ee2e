package app.ui.dialog

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import j0.j.b.f.b.b
import learn.english.lango.R
import learn.english.lango.utils.widgets.DayView

/**
 * Each invoke builds a new one-second animator from 0, which is transparent black, to
 * colorAccentVariant.
 */
class DayAccentAnimator(
    val dayView: DayView,
    val context: Context
) : () -> ValueAnimator {
    override fun invoke(): ValueAnimator {
        return ValueAnimator.ofObject(
            ArgbEvaluator(),
            0,
            b.V0(context, R.attr.colorAccentVariant, null, false, 6)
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
