/*
 * Runs a connect-sentence exercise screen. When the shared view model's state is a
 * ConnectSentenceState for this fragment's exercise id, each part becomes a ConnectSentenceItem
 * with its own inflated text row, the part texts are spoken in turn, and the rows are drawn.
 * Tapping a row advances that item's choice and redraws through updateSentenceState, which enables
 * the check button once every item has a selection. A throttled check-button tap sets
 * answerChecked, disables the button and runs checkAnswers, which redraws every row in checked
 * form and reports to the view model whether all items are correct. The answerChecked flag keeps
 * the button disabled on every later redraw.
 */
package learn.english.lango.presentation.courses.lesson.connectsentence

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.presentation.courses.lesson.ExerciseArgs as ConnectSentenceArgs
import learn.english.lango.domain.model.courses.exercises.ConnectSentenceState
import learn.english.lango.presentation.base.viewModel
import kotlinx.coroutines.delay
import learn.english.lango.utils.extensions.clicks
import learn.english.lango.utils.extensions.throttleClicks
import learn.english.lango.utils.extensions.updateMargins
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import learn.english.lango.R
import learn.english.lango.databinding.LayoutConnectSentenceRowBinding
import learn.english.lango.utils.widgets.courses.CourseOptionView
import learn.english.lango.presentation.base.BaseExerciseFragment
import learn.english.lango.utils.extensions.dp

class ConnectSentenceFragment : BaseExerciseFragment(R.layout.fragment_lesson_connect_sentence) {

    private val binding by viewBinding(ConnectSentenceBindingFactory())
    /**
     * Read lazily from the arguments on first use; the state observer ignores any state whose
     * exerciseId() differs from it.
     */
    private val exerciseId by lazy { ConnectSentenceArgs.fromBundle(requireArguments()).exerciseId }

    private var answerChecked = false
    private var sentences: List<ConnectSentenceItem> = emptyList()
    /**
     * Parallel to sentences: the row at index i shows sentences[i], and both updateSentenceState
     * and checkAnswers index it that way.
     */
    private var sentenceViews: List<TextView> = emptyList()
    private val optionWidgets = mutableMapOf<ConnectSentenceState.Part, CourseOptionView>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.state.observe(viewLifecycleOwner) { state ->
            if (state is ConnectSentenceState && state.exerciseId() == exerciseId) {
                sentences = state.parts.map { ConnectSentenceItem(requireContext(), it) }
                sentenceViews = sentences.map { item ->
                    val row = LayoutConnectSentenceRowBinding.inflate(LayoutInflater.from(requireContext()), binding.llSentences, false)
                    // Rows are added in part order, which keeps sentenceViews aligned with
                    // sentences.
                    binding.llSentences.addView(row.root)
                    row.tvText.setOnClickListener(SentenceClickListener(this, item))
                    row.tvText
                }
                // Speaking runs in its own coroutine, so the rows are drawn at once rather than
                // after all the pauses.
                lifecycleScope.launch { state.playSentences() }
                updateSentenceState()
            }
        }

        // The click flow is throttled with a 500 ms window and collected in the view lifecycle
        // scope, so collection ends when the view is destroyed.
        binding.btnCheckAnswer.clicks()
            .throttleClicks(500L)
            .onEach {
                // Set before any redraw can happen, so every later updateSentenceState call keeps
                // the button disabled.
                answerChecked = true
                binding.btnCheckAnswer.isEnabled = false
                lifecycleScope.launch { checkAnswers() }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    fun updateSentenceState() {
        sentences.forEachIndexed { index, item ->
            sentenceViews[index].text = item.render(false)
        }

        optionWidgets.forEach { (part, view) ->
            val selected = sentences.any { it.selectedPart == part }
            view.setState(if (selected) CourseOptionView.State.SELECTED else CourseOptionView.State.IDLE)
        }

        // The answer can be checked only once every sentence has a part chosen, and only once.
        binding.btnCheckAnswer.isEnabled = !answerChecked && sentences.all {
            it.selectedPart != null
        }
    }

    /** Each sentence's ending shows right or wrong; the exercise counts as right when all are. */
    private fun checkAnswers() {
        sentences.forEachIndexed { index, item -> sentenceViews[index].text = item.render(true) }
        viewModel.onAnswerChecked(sentences.all { it.isCorrect })
    }

    /** Reads the sentences aloud, one after another. */
    private suspend fun ConnectSentenceState.playSentences() = parts.forEach {
        viewModel.speakText(it.text)
        // Pause after each part: with three parts they are spoken at 0 s, 1.5 s and 3 s, and the
        // call returns at 4.5 s.
        delay(1500L)
    }

    private class SentenceClickListener(
        val fragment: ConnectSentenceFragment,
        val item: ConnectSentenceItem
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // The choice is advanced before the redraw so the rows and the check button reflect
            // the new selection.
            item.selectNextChoice()
            fragment.updateSentenceState()
        }
    }

    /**
     * Keeps the title 12.dp below the top inset; the button margin changes only when there is a
     * bottom inset, becoming 12.dp plus that inset.
     */
    override fun onInsetsChanged(left: Int, top: Int, right: Int, bottom: Int) {
        with(binding) {
            tvTitle.updateMargins(top = 12.dp + top)
            if (bottom > 0) {
                btnCheckAnswer.updateMargins(bottom = 12.dp + bottom)
            }
        }
    }
}
