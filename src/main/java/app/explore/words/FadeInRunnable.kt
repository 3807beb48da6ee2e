/*
 * Runs onReady and then fades the fragment's content to full opacity over 250 ms. Both steps
 * happen only while the fragment still has a view, so a run after the view is gone does nothing.
 */
package app.explore.words

import android.view.animation.LinearInterpolator
import learn.english.lango.databinding.FragmentExploreNewWordsBinding
import learn.english.lango.presentation.training.explore_words.ExploreNewWordsFragment

class FadeInRunnable(
    val binding: FragmentExploreNewWordsBinding,
    val fragment: ExploreNewWordsFragment,
    val onReady: () -> Unit,
) : Runnable {
    override fun run() {
        if (fragment.view != null) {
            onReady()
            binding.content.animate().alpha(1f).setDuration(250).setInterpolator(LinearInterpolator()).start()
        }
    }
}
