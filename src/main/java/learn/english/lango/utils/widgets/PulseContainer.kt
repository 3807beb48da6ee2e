/*
 * Pulses a given view with an endless scale animation. Only one animator runs at a time, and it
 * stops when the container leaves the window.
 */
package learn.english.lango.utils.widgets

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/** Holds a button and makes it pulse to draw the eye. */
class PulseContainer(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var animator: ObjectAnimator? = null

    fun pulse(view: View) {
        // Cancelling first stops the old pulse, so a second call, even for another view, never
        // leaves two running.
        animator?.cancel()
        // Scale goes from 1 to 1.05 in 600 ms, then back with REVERSE, forever.
        animator = ObjectAnimator.ofPropertyValuesHolder(
            view, PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.05f), PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.05f)
        ).apply {
            duration = 600
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            start()
        }
    }

    fun start(view: View) = pulse(view)

    override fun onDetachedFromWindow() {
        // An infinite animator never ends by itself, so it is cancelled here.
        animator?.cancel()
        super.onDetachedFromWindow()
    }
}
