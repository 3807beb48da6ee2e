/*
 * Handles a tap on a translation option and reads a task aloud through the lesson view model. The
 * tap handler keeps the fragment's isAnswering flag set while it checks an answer. The flag is
 * cleared again only after a wrong answer, so once the right one is chosen, later taps are
 * ignored.
 */
package learn.english.lango.presentation.courses.lesson.translate

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import learn.english.lango.utils.widgets.TextCellView

/** A tap on an option: the answer is right, shown green (the lesson goes on); another is wrong, flashed red. One tap at a time. */
class TranslationOptionListener(private val fragment: TranslationQuizFragment, private val option: String) : () -> Unit {
    override fun invoke() {
        if (fragment.isAnswering) return
        fragment.isAnswering = true
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            if (option == fragment.correctAnswer) {
                fragment.lessonViewModel.onCorrectAnswer()
                // The cell is found by the option's index in options, so optionViews must be in
                // the same order as options.
                fragment.optionViews[fragment.options.indexOf(option)].setState(TextCellView.State.CORRECT)
            } else {
                fragment.lessonViewModel.onWrongAttempt()
                fragment.highlightWrongAnswer(option)
                fragment.isAnswering = false
            }
        }
    }
}

/** Reads the task aloud, as the lesson's speech does. */
class PlaySpeechTask(private val fragment: TranslationQuizFragment, private val text: String, private val voice: String?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.lessonViewModel.playSpeech(text, TranslationQuizFragment.source)
    }
}
