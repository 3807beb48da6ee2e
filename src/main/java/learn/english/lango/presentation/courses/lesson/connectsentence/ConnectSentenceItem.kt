/*
 * Holds one sentence part and its chosen ending, cycles through the choices on each tap, and
 * renders the sentence with the ending coloured by its state.
 */
package learn.english.lango.presentation.courses.lesson.connectsentence

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import androidx.core.text.inSpans
import learn.english.lango.R
import learn.english.lango.domain.model.courses.exercises.ConnectSentenceState

/** A sentence of the exercise: a tap puts its next ending in the gap; once checked, the ending shows right or wrong. */
class ConnectSentenceItem(private val context: Context, val part: ConnectSentenceState.Part) {
    var selectedPart: ConnectSentenceState.Part? = null
        private set

    /**
     * While no ending is picked, this compares null with answerId.
     */
    val isCorrect get() = selectedPart?.id == part.answerId

    fun selectNextChoice() {
        val choices = part.choices.orEmpty()
        // Wraps around: with no pick indexOf gives -1, so the first choice comes next, and after
        // the last choice it returns to the first. An empty choice list leaves the pick unchanged.
        if (choices.isNotEmpty()) selectedPart = choices[(choices.indexOf(selectedPart) + 1) % choices.size]
    }

    fun render(showResult: Boolean): CharSequence {
        val color = when {
            !showResult -> R.color.lango_primary
            isCorrect -> R.color.cell_correct
            else -> R.color.cell_error
        }
        // Only the ending is coloured, and an empty gap shows as a blank line.
        return SpannableStringBuilder(part.text).append(' ')
            .inSpans(ForegroundColorSpan(ContextCompat.getColor(context, color))) { append(selectedPart?.text ?: "_____") }
    }
}
