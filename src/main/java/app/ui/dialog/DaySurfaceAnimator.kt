package app.ui.dialog

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import j0.j.b.f.b.b
import learn.english.lango.R
import learn.english.lango.utils.widgets.DayView

/**
 * Each invoke builds a new one-second animator from colorOnSurface to colorOnAccentVariant.
 * ArgbEvaluator blends each channel separately.
 */
class DaySurfaceAnimator(
    val dayView: DayView,
    val context: Context
) : () -> ValueAnimator {
    override fun invoke(): ValueAnimator {
        return ValueAnimator.ofObject(
            ArgbEvaluator(),
            b.V0(context, R.attr.colorOnSurface, null, false, 6),
            b.V0(
                context, R.attr.colorOnAccentVariant, null, false, 6
            )
        ).apply {
            duration = 1000
            addUpdateListener(
                DaySurfaceUpdateListener(
                    this@DaySurfaceAnimator
                )
            )
        }
    }
}
