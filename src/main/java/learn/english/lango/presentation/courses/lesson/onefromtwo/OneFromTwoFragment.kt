/*
 * Runs a one-from-two exercise screen. When the view model's state is a OneFromTwoState for this
 * fragment's exercise id, it shows the sentence with its highlight and builds one option cell for
 * the word and one for the translation, in random order. Each cell gets an OptionClickListener
 * carrying its text. flashWrongOption marks a given option's cell as an error and colors the
 * sentence underline with the error color, then returns the cell to idle after a pause. Inset
 * changes move the title and the options list clear of the system bars.
 */
package learn.english.lango.presentation.courses.lesson.onefromtwo

import learn.english.lango.presentation.base.viewModel
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.core.view.setPadding
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.presentation.courses.lesson.ExerciseArgs as OneFromTwoArgs
import learn.english.lango.domain.model.courses.exercises.OneFromTwoState
import learn.english.lango.utils.extensions.updateMargins
import kotlinx.coroutines.delay
import learn.english.lango.R
import learn.english.lango.utils.widgets.CellState
import learn.english.lango.utils.widgets.TextCellView
import learn.english.lango.presentation.base.BaseExerciseFragment
import learn.english.lango.utils.extensions.resolveColor
import learn.english.lango.utils.extensions.dp

class OneFromTwoFragment : BaseExerciseFragment(R.layout.fragment_lesson_one_from_two) {

    private val binding by viewBinding(OneFromTwoBindingFactory())
    private val exerciseId by lazy { OneFromTwoArgs.fromBundle(requireArguments()).exerciseId }

    /**
     * Shuffled pair of word and translation; optionViews holds the cell for options[i] at the same
     * index, which flashWrongOption relies on.
     */
    private var options: List<String> = emptyList()
    private var optionViews: List<TextCellView> = emptyList()
    private var questionText: String = ""
    private var questionHint: String? = null

    /**
     * Lazy because resolving a theme attribute needs a context, which requireContext only provides
     * once the fragment is attached.
     */
    private val correctUnderlineColor by lazy { requireContext().resolveColor(R.attr.colorHighlightUnderlineCorrect) }
    private val errorUnderlineColor by lazy { requireContext().resolveColor(R.attr.colorHighlightUnderlineError) }

    private var wasAnswered = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.state.observe(viewLifecycleOwner) { state ->
            if (state is OneFromTwoState && state.exerciseId() == exerciseId) {
                // Shuffled again each time a matching state arrives, so with two options either
                // order is equally likely and the word's position is not fixed.
                options = listOf(state.word, state.translation).shuffled()
                questionText = state.word
                questionHint = state.hint

                with(binding) {
                    tvQuestion.text = state.sentence
                    tvQuestion.highlightCoordinates = state.highlight

                    // Old cells are removed first so a repeated state replaces the options instead
                    // of adding a second pair.
                    llOptions.removeAllViews()
                    optionViews = options.map { option ->
                        TextCellView(requireContext()).also { cell ->
                            cell.setPadding(5.dp)
                            cell.text = option
                            cell.setAnimDuration(300L)
                            cell.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ROW_HEIGHT)
                            cell.setListener(OptionClickListener(this@OneFromTwoFragment, option))
                            // A view created in code has no id until one is assigned, so each cell
                            // gets a fresh one.
                            cell.id = ViewCompat.generateViewId()
                            llOptions.addView(cell)
                        }
                    }
                }
            }
        }
    }

    suspend fun flashWrongOption(option: String) {
        // Looks up the cell by the option's position in options, so the argument must be one of
        // the two strings currently shown.
        val cell = optionViews[options.indexOf(option)]
        cell.setState(CellState.ERROR)
        binding.tvQuestion.underlineColor = errorUnderlineColor
        // The error state stays visible for 2.3 s, and the extra 150 ms after the reset means the
        // call returns 2.45 s after it starts; the underline color is not reset here.
        delay(2300L)
        cell.setState(CellState.IDLE)
        delay(150L)
    }

    companion object {
        private val ROW_HEIGHT = 75.dp
    }

    /**
     * Keeps the title 12.dp below the top inset; the options list margin changes only for a
     * nonzero bottom inset, becoming 12.dp plus that inset.
     */
    override fun onInsetsChanged(left: Int, top: Int, right: Int, bottom: Int) {
        with(binding) {
            tvTitle.updateMargins(top = 12.dp + top)
            if (bottom > 0) {
                llOptions.updateMargins(bottom = 12.dp + bottom)
            }
        }
    }
}
