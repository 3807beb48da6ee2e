/*
 * Connects the lesson-duration wheel to ObLessonDurationFragment. One listener moves the bubble as
 * an animator runs; the other writes the centred duration into the onboarding user.
 */
package app.home.screen.ui.onboarding.duration

import android.animation.ValueAnimator
import androidx.recyclerview.widget.RecyclerView
import core.common.presentation.selection.SelectableItem
import learn.english.lango.presentation.onboarding.lesson_duration.ObLessonDurationFragment
import org.threeten.bp.Duration

/** Moves the choice bubble by the animated offset. */
class BubbleScaleListener(private val animator: ValueAnimator, private val fragment: ObLessonDurationFragment) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Skipped once the fragment's view is gone, because the binding belongs to that view. The
        // animator must produce Float values.
        if (fragment.view != null) fragment.binding.llBubble.translationY = animator.animatedValue as Float
    }
}

/** The duration snapped to the wheel's centre becomes the onboarding user's lesson duration. */
class PositionListener(private val fragment: ObLessonDurationFragment) : (Int) -> Unit {
    override fun invoke(position: Int) {
        @Suppress("UNCHECKED_CAST")
        val items = (fragment.binding.rvList.adapter as DurationAdapter).currentList as List<SelectableItem<Duration>>
        // An out-of-range position, including NO_POSITION, returns without a change.
        val duration = items.getOrNull(position)?.item ?: return
        fragment.onboardingViewModel.userLiveData.apply {
            // Assigning only on a real change keeps observers from being notified again for the
            // same duration.
            if (value?.lessonDuration != duration) value = value?.copy(lessonDuration = duration)
        }
    }
}
