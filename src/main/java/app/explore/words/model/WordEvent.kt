/*
 * Defines the two card taps on the explore-words screen as events, each carrying the tapped
 * vocabulary item.
 */
package app.explore.words.model

import learn.english.lango.domain.model.vocabulary.VocabularyItem
import learn.english.lango.presentation.training.explore_words.model.TextSide

/** A tap on a card of the words to explore: its sound, or the card turned to the given side. */
sealed class WordEvent {
    data class Play(val item: VocabularyItem) : WordEvent()
    data class Click(val item: VocabularyItem, val side: TextSide) : WordEvent()
}
