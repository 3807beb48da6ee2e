/*
 * Runs a sentence building exercise. The learner picks words from a shuffled pool of correct and
 * extra words to rebuild a sentence. The state observer ignores states for other exercise ids,
 * sets up the builder and the speech behaviour, and stores correctWords. The selection listener
 * and the check button both compare against correctWords. A fully correct selection is accepted at
 * once. A wrong answer highlights its errors, waits, shows the correct answer, and only then
 * reports the wrong answer to the view model.
 */
package learn.english.lango.presentation.courses.lesson.sentencebuilder

import learn.english.lango.presentation.base.viewModel
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.utils.extensions.dpToPx
import learn.english.lango.utils.extensions.updateMargins
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import learn.english.lango.R
import learn.english.lango.databinding.FragmentSentenceBuilderBinding
import learn.english.lango.domain.model.lesson.QuizDirection
import learn.english.lango.domain.model.courses.exercises.SentenceBuilderState
import learn.english.lango.presentation.courses.lesson.ExerciseArgs as SentenceBuilderFragmentArgs
import learn.english.lango.presentation.base.BaseExerciseFragment

class SentenceBuilderFragment : BaseExerciseFragment(R.layout.fragment_sentence_builder) {

    private val binding by viewBinding(FragmentSentenceBuilderBinding::bind)

    /**
     * Empty until a matching state arrives, and replaced by each one.
     */
    private var correctWords: List<String> = emptyList()
    /**
     * Read lazily, so the arguments bundle is only needed when the first state is compared.
     */
    private val exerciseId by lazy { SentenceBuilderFragmentArgs.fromBundle(requireArguments()).exerciseId }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.lessonState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is SentenceBuilderState -> if (state.exerciseId == exerciseId) {
                    with(binding) {
                        val words = mutableListOf<String>().apply {
                            addAll(state.correctWords)
                            addAll(state.extraWords)
                        }
                        sentenceBuilder.run {
                            // Right-to-left layout is used only when the quiz direction is
                            // TargetToSource.
                            setSupportsRtl(state.direction == QuizDirection.TargetToSource)
                            // The correct and extra words are combined and shuffled, so the pool
                            // order does not match the answer.
                            setWords(words.shuffled())
                        }
                        correctWords = state.correctWords
                        tvSentence.text = state.sentence
                        btnSpeech.setOnClickListener { viewModel.speakText(state.sentence) }
                        // In other directions the sentence button is hidden and each word is
                        // spoken when tapped. In TargetToSource the whole sentence is spoken once
                        // the fragment is resumed.
                        if (state.direction != QuizDirection.TargetToSource) {
                            btnSpeech.visibility = View.GONE
                            sentenceBuilder.setSpeakListener { word -> viewModel.speakText(word) }
                        } else {
                            lifecycleScope.launchWhenResumed { viewModel.speakText(state.sentence) }
                        }
                    }
                }
            }
        }
        with(binding) {
            sentenceBuilder.run {
                setSelectedWordsUpdateListener { wordList ->
                    btnCheckAnswer.isEnabled = wordList.isNotEmpty()
                    // The answer is checked automatically only for a full-length selection with no
                    // errors. For example, correct [I, am] with selected [I, am] is accepted. A
                    // full-length wrong selection waits for the button.
                    if (wordList.size == correctWords.size && wordList.findErrorIndices().isEmpty()) {
                        wordList.checkAnswer()
                    }
                }
                // Dragging a word stops any audio that is playing.
                setDragStartListener { viewModel.audioPlayer.stop() }
            }
            btnCheckAnswer.setOnClickListener {
                // The button checks any selection, including a partial one.
                sentenceBuilder.selectedWords.checkAnswer()
            }
        }
    }

    override fun applyInsets(left: Int, top: Int, right: Int, bottom: Int) {
        binding.tvTitle.updateMargins(top = top + 12.dpToPx())
        if (bottom > 0) {
            binding.btnCheckAnswer.updateMargins(bottom = bottom + 12.dpToPx())
        }
    }

    // When the lengths differ, every selected position counts as an error
    private fun List<String>.findErrorIndices(): List<Int> {
        val errorIndices = mutableListOf<Int>()
        if (size == correctWords.size) {
            // Correct [I, like, tea] with selected [I, tea, like] gives [1, 2]. Selected [I, like]
            // gives [0, 1] through the length branch.
            this.forEachIndexed { index, word ->
                if (correctWords.getOrNull(index) != word) {
                    errorIndices.add(index)
                }
            }
        } else {
            forEachIndexed { index, _ -> errorIndices.add(index) }
        }
        return errorIndices
    }

    /**
     * Runs in the fragment's lifecycleScope. onWrongAnswer is called only after the suspending
     * highlight and reveal, about 2.5 s, have finished.
     */
    private fun List<String>.checkAnswer(): Job = lifecycleScope.launch {
        val errorIndices = findErrorIndices()
        if (errorIndices.isEmpty()) {
            viewModel.onCorrectAnswer()
        } else {
            viewModel.audioPlayer.stop()
            highlightErrorAndDisplayCorrectAnswer(errorIndices)
            viewModel.onWrongAnswer()
        }
    }

    /**
     * Errors stay highlighted for 2 s. Then the title changes, the selection is replaced by the
     * correct words, and there is a 500 ms pause before returning.
     */
    suspend fun highlightErrorAndDisplayCorrectAnswer(errorsIndices: List<Int>) = with(binding) {
        sentenceBuilder.highlightErrors(errorsIndices)
        delay(2_000)
        tvTitle.setText(R.string.courses_common_correct_answer)
        sentenceBuilder.clearSelectedWords()
        sentenceBuilder.selectWords(correctWords)
        delay(500)
    }

}
