/*
 * Handles a tap on one option of a one-from-two exercise. The option is compared with the word of
 * the view model's current OneFromTwoState. Inside the view's lifecycle scope, a right answer is
 * reported and its cell set to CORRECT, and a wrong one is reported and flashed by the fragment.
 */
package learn.english.lango.presentation.courses.lesson.onefromtwo

import learn.english.lango.presentation.base.viewModel
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import learn.english.lango.R
import learn.english.lango.domain.model.courses.exercises.OneFromTwoState
import learn.english.lango.utils.widgets.CellState
import learn.english.lango.utils.widgets.TextCellView

/** A tap on an option: the word is right, shown green (the lesson goes on); the other is wrong, flashed red. */
class OptionClickListener(private val fragment: OneFromTwoFragment, private val option: String) : () -> Unit {
    override fun invoke() {
        // A tap that comes while the view model holds any other state does nothing.
        val state = fragment.viewModel.state.value as? OneFromTwoState ?: return
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            if (option == state.word) {
                fragment.viewModel.onCorrectAnswer()
                fragment.requireView().findViewById<LinearLayout>(R.id.llOptions)!!.children
                    .filterIsInstance<TextCellView>().first { it.text == option }.setState(CellState.CORRECT)
            } else {
                fragment.viewModel.onWrongAttempt()
                fragment.flashWrongOption(option)
            }
        }
    }
}
