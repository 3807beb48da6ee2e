/*
 * Handles a tap on a word card. It reports which side was showing, then starts the first half of
 * the flip unless a flip is already running.
 */
package app.explore.words

import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.view.isVisible
import learn.english.lango.presentation.training.explore_words.model.TextSide
import app.explore.words.model.WordEvent
import learn.english.lango.databinding.ItemExploreWordsBinding
import learn.english.lango.domain.model.vocabulary.VocabularyItem

class WordClickListener(
    val binding: ItemExploreWordsBinding,
    val holder: ExploreWordsAdapter.WordViewHolder,
    val item: VocabularyItem,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A visible word group means the tap came from the SOURCE side; otherwise it came from
        // TARGET.
        val side = if (binding.groupTarget.isVisible) TextSide.SOURCE else TextSide.TARGET

        holder.adapter.actions.trySend(WordEvent.Click(item, side))

        // The event is sent even during a flip, but no second flip starts. AnimationStartAction
        // sets isAnimating and FlipEndAction clears it.
        if (!holder.isAnimating) {
            val flipBinding = holder.binding
            // Turns the card edge-on and shrinks it to 80% over 250 ms, and FlipEndAction then
            // swaps the sides.
            holder.itemView.animate().withLayer().rotationY(-90f).scaleX(0.8f).scaleY(0.8f)
                .setDuration(250)
                .setInterpolator(LinearInterpolator())
                .withStartAction(AnimationStartAction(holder))
                .withEndAction(FlipEndAction(flipBinding, holder)).start()
        }
    }
}
