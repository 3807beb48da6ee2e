/*
 * Handles a grammar test answer: marks the tapped option of three, records it, then waits 300 ms
 * so the mark is seen before moving on.
 */
package learn.english.lango.presentation.onboarding.grammar_test

import kotlinx.coroutines.delay
import learn.english.lango.R
import learn.english.lango.utils.widgets.TextCellView

/** The tapped option is marked, recorded as the user's answer to this question, and the test moves on. */
suspend fun animateOptionSelection(fragment: ObGrammarTestQuestionFragment, index: Int) {
    // All three option views must exist in the layout, or !! throws.
    val options = listOf(R.id.option1, R.id.option2, R.id.option3).map { fragment.requireView().findViewById<TextCellView>(it)!! }
    options.forEachIndexed { i, option -> option.setState(if (i == index) TextCellView.State.SELECTED else TextCellView.State.IDLE) }
    val question = fragment.onboardingViewModel.screenAt(fragment.screenPosition()).screen.identifier
    // The answer is keyed by the question's identifier, so answering again replaces it; with no
    // user value, nothing is recorded.
    fragment.onboardingViewModel.userLiveData.apply { value = value?.let { it.copy(grammarTestAnswers = it.grammarTestAnswers + (question to index)) } }
    delay(300)
    fragment.navigateNext()
}
