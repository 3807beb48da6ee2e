/*
 * Sends each WordEvent from the adapter to the fragment. Play speaks the word through the view
 * model with an explore_words tag. Click records a click event and fades in an example for the
 * tapped item and side.
 */
package app.explore.words

import app.explore.words.model.WordEvent
import learn.english.lango.presentation.training.explore_words.ExploreNewWordsFragment
import learn.english.lango.presentation.training.explore_words.viewModel

class WordPlayActionsCollector(private val fragment: ExploreNewWordsFragment) {

    fun collect(value: WordEvent) {
        when (value) {
            is WordEvent.Play -> {
                fragment.viewModel.playWord(value.item.word, "explore_words")
            }
            is WordEvent.Click -> {
                fragment.viewModel.trackEvent("click")
                fragment.fadeInExample(value.item, value.side)
            }
        }
    }
}
