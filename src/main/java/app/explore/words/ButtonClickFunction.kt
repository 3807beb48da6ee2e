/*
 * Turns a tap on an audio button into a Play event for the tapped word.
 */
package app.explore.words

import android.view.View
import app.explore.words.model.WordEvent
import learn.english.lango.domain.model.vocabulary.VocabularyItem

class ButtonClickFunction(
    val holder: ExploreWordsAdapter.WordViewHolder,
    val item: VocabularyItem,
) : (View) -> Unit {
    override fun invoke(view: View) {
        // The channel has unlimited capacity, so trySend does not suspend the click handler.
        holder.adapter.actions.trySend(WordEvent.Play(item))
    }
}
