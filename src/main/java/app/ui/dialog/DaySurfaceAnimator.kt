/*
 * Factory that builds a new one-second color animator on every invoke. The animator runs from the
 * theme's colorOnSurface to colorOnAccentVariant, and each frame goes to a
 * DaySurfaceUpdateListener that receives this factory.
 */
package app.ui.dialog

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import learn.english.lango.utils.extensions.themeColor
import learn.english.lango.R
import learn.english.lango.utils.widgets.DayView

class DaySurfaceAnimator(
    val dayView: DayView,
    val context: Context
) : () -> ValueAnimator {
    override fun invoke(): ValueAnimator {
        // Both theme colors are read at invoke time, so each animator follows the context's
        // current theme.
        return ValueAnimator.ofObject(
            ArgbEvaluator(),
            context.themeColor(R.attr.colorOnSurface),
            context.themeColor(R.attr.colorOnAccentVariant)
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
