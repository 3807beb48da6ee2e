/*
 * Small animator listeners for the onboarding plan animation. The update listeners copy the
 * animated float to alpha or scale on each frame. The end listeners reveal the check, make the
 * title bold, enable the button or advance the onboarding.
 */
package learn.english.lango.presentation.onboarding.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import learn.english.lango.presentation.base.BaseFragment

/** The plan item's icon and title pulse with the animated alpha. */
class PulseUpdateListener(private val icon: View, private val title: View) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The cast assumes a float animator such as ofFloat(0.3f, 1f); an int animator would throw
        // here.
        val alpha = animation.animatedValue as Float
        icon.alpha = alpha
        title.alpha = alpha
    }
}

/** The icon grows and shrinks with the animated scale. */
class IconScaleListener(private val icon: View) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        icon.scaleX = animation.animatedValue as Float
        // Y copies the X just set, so both axes always stay equal.
        icon.scaleY = icon.scaleX
    }
}

/** When the item's progress ends, its check mark shows and its title turns bold. */
class ProgressCompleteListener(private val checkMark: View, private val textView: TextView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        checkMark.isVisible = true
        textView.typeface = Typeface.DEFAULT_BOLD
    }
}

/** The button takes taps once it has slid in. */
class ButtonEnableListener(private val button: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        button.isClickable = true
    }
}

/** The onboarding moves on by itself when the animation ends. */
class NavigateOnEndListener(private val fragment: BaseFragment) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // onAnimationEnd also runs after a cancel, when the fragment may already be paused or
        // gone; isResumed keeps navigation from running then.
        if (fragment.isResumed) fragment.navigateNext()
    }
}
