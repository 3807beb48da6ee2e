/*
 * Finishes a card flip at its edge-on point. It swaps which side's group is visible, then turns
 * the card back to face the viewer at full scale over 250 ms.
 */
package app.explore.words

import android.view.animation.LinearInterpolator
import androidx.core.view.isVisible
import learn.english.lango.databinding.ItemExploreWordsBinding

class FlipEndAction(
    val binding: ItemExploreWordsBinding,
    val holder: ExploreWordsAdapter.WordViewHolder,
) : Runnable {
    override fun run() {
        with(binding.groupTarget) { isVisible = !isVisible }

        with(binding.groupTranslation) { isVisible = !isVisible }

        // Starting from 90 rather than -90 keeps the turn going in the same direction instead of
        // reversing it.
        holder.itemView.rotationY = 90f

        // Clearing isAnimating at the end lets the next tap start a new flip.
        holder.itemView.animate()
            .withLayer()
            .rotationY(0f)
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(250)
            .setInterpolator(LinearInterpolator())
            .withEndAction { holder.isAnimating = false }
            .start()
    }
}
