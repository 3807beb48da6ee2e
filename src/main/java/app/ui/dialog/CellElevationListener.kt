/*
 * Animator update listener that copies each animated value onto a text cell's background
 * elevation. The animator must produce Float values, or the cast throws.
 */
package app.ui.dialog

import android.animation.ValueAnimator
import learn.english.lango.utils.widgets.TextCellView

class CellElevationListener(
    private val cellView: TextCellView
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        cellView.binding.run {
            viewBackground.elevation = animator.animatedValue as Float
        }
    }
}
