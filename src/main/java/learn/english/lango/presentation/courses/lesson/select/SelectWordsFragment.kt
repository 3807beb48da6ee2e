/*
 * Runs one select-words exercise. Each SelectWordsModel emission for this fragment's exerciseId
 * rebuilds shuffled WordView tiles from its words and answers. Picks collect in answerItems
 * through toggleWord. The throttled check button locks picking, and checkAnswer marks each pick
 * and reports whether the answer was correct to the view model. A tile's tag equals its position
 * in wordViews, and both toggleWord and checkAnswer rely on that.
 */
package learn.english.lango.presentation.courses.lesson.select

import learn.english.lango.presentation.base.viewModel
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import learn.english.lango.R
import learn.english.lango.ui.widget.words.WordView
import learn.english.lango.domain.model.courses.exercises.SelectWordsModel
import learn.english.lango.presentation.courses.lesson.ArgsHelper
import learn.english.lango.presentation.base.BaseExerciseFragment
import learn.english.lango.presentation.courses.lesson.ExerciseArgs as SelectWordsFragmentArgs
import learn.english.lango.utils.extensions.click
import learn.english.lango.ui.widget.words.WordTile
import learn.english.lango.utils.extensions.throttleFirst
import learn.english.lango.utils.extensions.updateMargins
import learn.english.lango.utils.extensions.dpToPx

class SelectWordsFragment : BaseExerciseFragment(R.layout.fragment_lesson_select) {

    private val binding by viewBinding(SelectWordsFragmentBinder())
    /**
     * Read at first use, inside the state observer. A missing argument throws
     * IllegalArgumentException instead of falling back to getInt's default of 0.
     */
    private val exerciseId by lazy {
        val bundle = requireArguments()
        if (!ArgsHelper.hasArgument(SelectWordsFragmentArgs::class.java, bundle, "exerciseId")) {
            throw IllegalArgumentException("Required argument \"exerciseId\" is missing and does not have an android:defaultValue")
        }
        bundle.getInt("exerciseId")
    }

    private var words = emptyList<String>()
    private val answerItems = mutableListOf<AnswerItem>()
    private val wordViews = mutableListOf<WordView>()
    /**
     * Set once the check button fires, and from then on toggleWord ignores taps, so the marked
     * result stays on screen.
     */
    private var answered = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Emissions of another type, or for another exercise id, leave the screen untouched.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            if (state is SelectWordsModel && state.id() == exerciseId) {
                with(binding) {
                    tvTitle.text = state.title

                    words = state.words
                    // Cleared on each matching emission so the lists and the layout hold only the
                    // latest words.
                    wordViews.forEach { clWords.removeView(it); flowWords.removeView(it) }
                    wordViews.clear()
                    answerItems.clear()

                    (words + state.answers).shuffled().forEachIndexed { i, word ->
                        val view = WordView(requireContext()).apply {
                            layoutParams =
                                ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            setOnClickListener(WordClickListener(this@SelectWordsFragment, i, word))
                            id = View.generateViewId()
                            // The tag is the tile's index in the shuffled list and in wordViews. A
                            // word that is in both words and answers gets two tiles with different
                            // tags, for example 3 and 5.
                            tag = i
                            this.word = word
                        }

                        wordViews.add(view)

                        clWords.addView(view)
                        flowWords.addView(view)
                    }
                }
            }
        }

        with(binding) {
            btnCheckAnswer.click()
                .throttleFirst(500L)
                .onEach {
                    answered = true
                    // Disabled before the check is launched, so no second check can start from
                    // this button.
                    btnCheckAnswer.isEnabled = false
                    lifecycleScope.launch { checkAnswer() }
                }
                .launchIn(viewLifecycleOwner.lifecycleScope)
        }
    }

    fun toggleWord(item: AnswerItem) {
        if (answered) return
        // remove returns false when the item is not in the list, so one line both adds and
        // removes: an item already picked is dropped, any other is appended.
        if (!answerItems.remove(item)) answerItems += item
        // Every tile is repainted from scratch: SELECTED if some picked item's index equals its
        // tag, IDLE otherwise.
        wordViews.forEach { it.setState(if (answerItems.any { picked -> picked.index == it.tag }) WordTile.TileState.SELECTED else WordTile.TileState.IDLE) }
        binding.btnCheckAnswer.isEnabled = answerItems.isNotEmpty()
    }

    /** The picked words against the answers: each picked word shows right or wrong, the answer is counted, and the lesson goes on. */
    private fun checkAnswer() {
        val answers = (viewModel.state.value as SelectWordsModel).answers
        // Compared as sets, so order and repeats do not count. With answers cat and dog, picking
        // dog then cat is correct, and picking only cat is not.
        val correct = answerItems.map { it.word }.toSet() == answers.toSet()
        // Only picked tiles are marked, so an answer word left unpicked keeps its IDLE state.
        answerItems.forEach { item ->
            wordViews[item.index].setState(if (item.word in answers) WordTile.TileState.CORRECT else WordTile.TileState.ERROR)
        }
        viewModel.onAnswerChecked(correct)
    }

    override fun onInsetsApplied(l: Int, t: Int, r: Int, b: Int) {
        with(binding) {
            tvTitle.updateMargins(top = dpToPx(12) + t)

            if (b > 0) {
                btnCheckAnswer.updateMargins(bottom = dpToPx(12) + b)
            }
        }
    }
}
