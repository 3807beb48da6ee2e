/*
 * Two ValueAnimator listeners apply each frame's colour to the day view held by their animator:
 * one sets its background tint, the other the weekday label's text colour.
 */
package app.ui.dialog

import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.widget.TextView
import learn.english.lango.R

/** Tints the day's background with the animated colour. */
class DayAccentUpdateListener(private val animator: DayAccentAnimator) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must produce Int colours, or this cast throws.
        animator.dayView.backgroundTintList = ColorStateList.valueOf(animation.animatedValue as Int)
    }
}

/** Colours the day's name with the animated colour. */
class DaySurfaceUpdateListener(private val animator: DaySurfaceAnimator) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        animator.dayView.findViewById<TextView>(R.id.tvWeekday)!!.setTextColor(animation.animatedValue as Int)
    }
}
