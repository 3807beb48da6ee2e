/*
 * Runs as the end action of a card's first half-turn. It swaps the visible side, turns the card
 * from edge-on back to flat, and then clears the holder's animating flag.
 */
package app.vocabulary.ui

import android.view.animation.LinearInterpolator
import androidx.core.view.isVisible
import learn.english.lango.databinding.ItemWordOfTheDayBinding

class FlipAnimationRunnable(
    val binding: ItemWordOfTheDayBinding,
    val holder: WordOfTheDayAdapter.WordOfTheDayViewHolder
) : Runnable {

    override fun run() {
        with(binding) {
            // swap the visible side of the card
            groupEnglishSide.isVisible = !groupEnglishSide.isVisible
            groupTranslationSide.isVisible = !groupTranslationSide.isVisible

            // The first half ended at -90 degrees, and the card is edge-on either way, so jumping
            // to 90 lets the new side turn in from the opposite edge with no visible snap.
            holder.itemView.rotationY = 90f
            holder.itemView.animate()
                .withLayer()
                .rotationY(0f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(250)
                .setInterpolator(LinearInterpolator())
                .withEndAction {
                    holder.animating = false
                    // This toggle keeps showingTranslation in step with the groups swapped above,
                    // which onBindViewHolder uses to restore the side.
                    holder.showingTranslation = !holder.showingTranslation
                }
                .start()
        }
    }
}
