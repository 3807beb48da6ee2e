/*
 * Runs a multiple-choice translation exercise for either a sentence (TranslationQuestion) or a
 * single word (WordQuestion). When the shared exerciseState emits a question whose exerciseId
 * matches this fragment's argument, the fragment shuffles the correct answer in with the wrong
 * options and builds one option cell per choice. It also stores the correct answer and direction,
 * launches speech playback of the task, and wires the speech button. The options and optionViews
 * lists share indices, and highlightWrongAnswer relies on that to find the cell for a chosen
 * option.
 */
package learn.english.lango.presentation.courses.lesson.translate

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import app.core.ui.lifecycle.LifecycleScopes
import by.kirich1409.viewbindingdelegate.viewBinding
import kotlinx.coroutines.delay
import learn.english.lango.R
import learn.english.lango.domain.model.lesson.QuizDirection
import learn.english.lango.domain.model.courses.exercises.TranslationQuestion
import learn.english.lango.domain.model.courses.exercises.WordQuestion
import learn.english.lango.presentation.base.BaseExerciseFragment
import learn.english.lango.presentation.courses.lesson.ExerciseArgs as TranslationQuizArgs
import learn.english.lango.utils.widgets.TextCellView
import learn.english.lango.utils.extensions.dp
import learn.english.lango.utils.extensions.updateMargins

class TranslationQuizFragment :
    BaseExerciseFragment(R.layout.fragment_course_translation_quiz) {
    companion object {
        /**
         * The value is computed once, when the companion initialises, and is used as the fixed
         * height of each option cell.
         */
        val optionHeight: Int = dp(75)
        /**
         * This tag is passed to playSpeech so that replays from the speech button are attributed
         * to this screen.
         */
        const val source = "translation_quiz"
    }

    val binding by viewBinding(TranslationQuizBinder())

    val exerciseId: Int by lazy {
        val bundle = requireArguments()
        bundle.classLoader = TranslationQuizArgs::class.java.classLoader
        if (!bundle.containsKey("exerciseId")) {
            throw IllegalArgumentException("Required argument \"exerciseId\" is missing and does not have an android:defaultValue")
        }
        bundle.getInt("exerciseId")
    }

    var options: List<String> = emptyList()
    var optionViews: List<TextCellView> = emptyList()
    var correctAnswer: String = ""
    var direction: QuizDirection = QuizDirection.TargetToSource
    var isAnswering: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lessonViewModel.exerciseState.observe(viewLifecycleOwner) { item ->
            when (item) {
                is TranslationQuestion -> {
                    if (item.exerciseId == exerciseId) {
                        // For example, answer "cat" with wrongOptions ["dog", "cow"] gives three
                        // options in random order, such as ["cow", "cat", "dog"]. If a wrong
                        // option equals the answer, it appears twice.
                        options = (mutableListOf<String>().apply {
                            add(item.answer)
                            addAll(item.wrongOptions)
                        }).shuffled()

                        correctAnswer = item.answer
                        binding.run {
                            tvTitle.setText(R.string.courses_common_translate_sentence)
                            tvTask.text = item.task

                            populateOptions()
                        }
                        // Direction must be set before setupSpeechButton, which reads it to decide
                        // whether the button is shown.
                        direction = item.direction

                        LifecycleScopes.scopeOf(this).launch(PlaySpeechTask(this, item.task, null))
                        setupSpeechButton(item.task)
                    }
                }

                is WordQuestion -> {
                    if (item.exerciseId == exerciseId) {
                        options = (mutableListOf<String>().apply {
                            add(item.answer)
                            addAll(item.wrongOptions)
                        }).shuffled()

                        correctAnswer = item.answer
                        binding.run {
                            tvTitle.setText(R.string.courses_common_translate_word)
                            tvTask.text = item.task

                            populateOptions()
                        }
                        direction = item.direction

                        LifecycleScopes.scopeOf(this).launch(PlaySpeechTask(this, item.task, null))
                        setupSpeechButton(item.task)
                    }
                }
                else -> {}
            }
        }
    }

    override fun applyWindowInsets(left: Int, top: Int, right: Int, bottom: Int) {
        // The title always gets the top inset plus 12 dp. The options scroller is changed only
        // when there is a bottom inset, so a zero inset keeps the layout's own margin.
        binding.tvTitle.updateMargins(top = top + dp(12))
        if (bottom > 0) {
            binding.svOptions.updateMargins(bottom = bottom + dp(12))
        }
    }

    fun populateOptions() {
        // Clearing first stops cells from a previous emission piling up when the state is
        // delivered again.
        binding.llOptions.removeAllViews()
        // The map keeps each cell at the same index as its option string, and highlightWrongAnswer
        // depends on that alignment.
        optionViews = options.map { option ->
            TextCellView(requireContext()).apply {
                val padding = dp(5)
                setPadding(padding, padding, padding, padding)
                text = option
                setAnimDuration(300L)
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, optionHeight
                )
                setListener(TranslationOptionListener(this@TranslationQuizFragment, option))
                // A fresh ID is assigned to each cell so it can be told apart from the others
                // inside llOptions.
                id = ViewCompat.generateViewId()
                // The cell is added to the container as it is created, so the container's child
                // order matches options.
                this@TranslationQuizFragment.binding.llOptions.addView(this)
            }
        }
    }

    fun setupSpeechButton(text: String) {
        binding.run {
            // The button is visible only for TargetToSource questions. Its click replays the same
            // task text that was spoken automatically.
            btnSpeech.visibility =
                if (direction == QuizDirection.TargetToSource) View.VISIBLE else View.GONE
            btnSpeech.setOnClickListener {
                lessonViewModel.playSpeech(text, source)
            }
        }
    }

    /**
     * The option must be one of options. Otherwise indexOf returns -1 and the list lookup throws.
     * With duplicate strings, the first matching cell is used. The caller is suspended for about
     * 2.45 seconds: 2300 ms in the error state, then 150 ms after the cell returns to idle.
     */
    suspend fun highlightWrongAnswer(option: String) {
        val optionView = optionViews[options.indexOf(option)]

        optionView.setState(TextCellView.State.ERROR)
        delay(2300L)
        optionView.setState(TextCellView.State.IDLE)
        delay(150L)
    }
}
