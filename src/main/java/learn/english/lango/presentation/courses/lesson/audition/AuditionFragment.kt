/*
 * Runs one audition exercise of a lesson. It waits for the lesson state that matches its exercise
 * id, fills the sentence builder with the correct words plus extra words, and reads the sentence
 * aloud. The answer is checked when the user presses the check button, or on its own once the
 * placed words match exactly. The check compares each position with the stored correct words,
 * reports the result to the view model, shows any errors and then the correct answer, and moves to
 * the next exercise. correctWords is shared between the state observer and the checks, so a check
 * made before the state arrives compares against an empty list.
 */
package learn.english.lango.presentation.courses.lesson.audition

import learn.english.lango.presentation.base.viewModel
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.utils.extensions.dp
import learn.english.lango.utils.extensions.updateMargins
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import learn.english.lango.R
import learn.english.lango.databinding.FragmentAuditionBinding
import learn.english.lango.domain.model.courses.exercises.AuditionState
import learn.english.lango.presentation.courses.lesson.ExerciseArgs as AuditionFragmentArgs
import learn.english.lango.presentation.base.BaseExerciseFragment

class AuditionFragment : BaseExerciseFragment(R.layout.fragment_audition) {

    /**
     * Audition exercise id
     */
    private val exerciseId: Int by lazy {
        AuditionFragmentArgs.fromBundle(requireArguments()).exerciseId
    }

    /**
     * Words of the correct answer
     */
    private var correctWords: List<String> = emptyList()

    private val binding by viewBinding(FragmentAuditionBinding::bind)

    /** The answer's check, once started; the exercise is checked and left only once. */
    private var answerCheck: Job? = null

    /**
     * The title always moves down by the top inset plus 12dp, but the check button's bottom margin
     * changes only when there is a bottom inset.
     */
    override fun applyWindowInsets(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        binding.tvTitle.updateMargins(top = dp(12) + top)
        if (bottom > 0) {
            binding.btnCheckAnswer.updateMargins(bottom = dp(12) + bottom)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each matching state sets the words again and replaces the speech button listeners, so
        // the buttons always speak the latest correct sentence.
        viewModel.lessonState.observe(viewLifecycleOwner) { state ->
            // only handle the state of this audition exercise
            if (state is AuditionState && state.id() == exerciseId) {
                // concat correct and extra words to show them as audition words
                val auditionWords = mutableListOf<String>()
                auditionWords.addAll(state.correctWords)
                auditionWords.addAll(state.extraWords)
                binding.sentenceBuilder.setWords(auditionWords.toList())
                // remember the correct answer
                correctWords = state.correctWords
                // setup click listeners
                binding.btnSpeech.setOnClickListener {
                    viewModel.speakWord(state.correctWords.joinToString(" "), "audition")
                }
                binding.btnSpeechSlower.setOnClickListener {
                    viewModel.speakWord(state.correctWords.joinToString(" "), "audition", slow = true)
                }
                // The first playback waits until the fragment is resumed, so it does not speak
                // while the fragment is in the background.
                lifecycleScope.launchWhenResumed {
                    viewModel.speakWord(state.correctWords.joinToString(" "), "audition")
                }
            }
        }
        binding.sentenceBuilder.setSelectedWordsUpdateListener {
            binding.btnCheckAnswer.isEnabled = it.isNotEmpty()
            // check the answer right away once all words are placed correctly
            if (it.size == correctWords.size && findErrorIndices(it).isEmpty()) {
                // Only an exactly right answer is checked on its own. With correct words [I, am],
                // placing [I, am] checks at once, but [am, I] waits for the check button.
                highlightErrorsAsync(it)
            }
        }
        binding.sentenceBuilder.setDragStartListener {
            viewModel.autoAdvance.cancel()
        }
        binding.sentenceBuilder.setSpeakListener {
            // don't speak single letters
            if (it.length != 1 || singleLetters.contains(it).not()) {
                viewModel.speakWord(it, "audition")
            }
        }
        binding.btnSkip.setOnClickListener {
            viewModel.logEvent(
                "action" to "skip"
            )
            viewModel.nextExercise()
        }
        binding.btnCheckAnswer.setOnClickListener {
            highlightErrorsAsync(binding.sentenceBuilder.getSelectedWords())
        }
    }

    private fun highlightErrorsAsync(words: List<String>): Job {
        // answerCheck is never cleared, so a second press or an automatic check returns the first
        // job instead of reporting again or advancing twice.
        answerCheck?.let { return it }
        return lifecycleScope.launch {
            val errorsIndices = findErrorIndices(words)
            if (errorsIndices.isNotEmpty()) {
                viewModel.onWrongAttempt()
                highlightErrorAndDisplayCorrectAnswer(errorsIndices)
            } else {
                viewModel.onCorrectAnswer()
            }
            // Both outcomes advance, but a wrong answer advances only after the 2.5 seconds of
            // highlighting in highlightErrorAndDisplayCorrectAnswer.
            viewModel.nextExercise()
        }.also { answerCheck = it }
    }

    /**
     * Find and return error indexes
     */
    private fun findErrorIndices(words: List<String>): List<Int> {
        val errorsList = mutableListOf<Int>()
        // every word is an error if the words count differs from the correct answer
        if (words.size != correctWords.size) {
            // With three correct words and two placed words, every placed position is marked,
            // giving [0, 1].
            words.indices.forEach { errorsList.add(it) }
        } else {
            // With equal lengths, positions are compared one by one. Correct [I, am, here] and
            // placed [I, here, am] give [1, 2].
            words.forEachIndexed { index, word ->
                if (word != correctWords.getOrNull(index)) {
                    errorsList.add(index)
                }
            }
        }
        return errorsList
    }

    /**
     * Highlight error and show correct answer
     */
    private suspend fun highlightErrorAndDisplayCorrectAnswer(errorsIndices: List<Int>) {
        binding.apply {
            sentenceBuilder.highlightErrors(errorsIndices)
            // give the user time to see the errors
            delay(2000)
            // show correct answer
            tvTitle.setText(R.string.courses_common_correct_answer)
            sentenceBuilder.clearHighlights()
            sentenceBuilder.showCorrectWords(correctWords)
            // This short pause lets the correct answer stay on screen before the caller moves to
            // the next exercise.
            delay(500)
        }
    }
}
