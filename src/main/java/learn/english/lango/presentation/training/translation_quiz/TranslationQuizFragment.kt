/*
 * Shows one translation quiz question. The fragment reads its arguments and logs a load event.
 * When the view model's items arrive, it builds the prompt (a picture, the translation or the
 * word) and a shuffled list of answer choices, then hands them to a one-shot pre-draw action on
 * the quiz list. For target-to-source questions it also shows the audio button and speaks the
 * word, and a speech listener keyed by the word keeps that button disabled until speech stops;
 * onDestroyView unregisters it. A next event passes this fragment's type and item to setQuestion
 * and then calls next.
 */
package learn.english.lango.presentation.training.translation_quiz

import android.os.Bundle
import android.view.View
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.bumptech.glide.Glide
import learn.english.lango.utils.extensions.updateMargins
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import learn.english.lango.R
import learn.english.lango.utils.recycler.SpacingItemDecoration
import learn.english.lango.databinding.FragmentTranslationQuizBinding
import learn.english.lango.domain.model.TranslationQuizType
import learn.english.lango.domain.model.vocabulary.VocabularyItem
import learn.english.lango.presentation.base.BaseTrainingFragment
import learn.english.lango.presentation.training.quiz.AudioClickListener
import learn.english.lango.presentation.training.quiz.TranslationQuizAdapter
import learn.english.lango.presentation.training.quiz.TranslationQuizArgs
import learn.english.lango.presentation.training.quiz.TranslationQuizLayoutAction
import learn.english.lango.presentation.training.quiz.items.TranslationQuizItem
import learn.english.lango.utils.SpeechManager
import learn.english.lango.utils.widgets.TextCellView

class TranslationQuizFragment :
    BaseTrainingFragment(R.layout.fragment_translation_quiz) {

    val binding by viewBinding(FragmentTranslationQuizBinding::bind)
    /**
     * Parsed lazily once, so requireArguments is only reached on first use, after the fragment
     * already has its bundle.
     */
    private val args by lazy { TranslationQuizArgs.fromBundle(requireArguments()) }
    val translationQuizType by lazy { args.translationQuizType }
    private val failed by lazy { args.failed }
    val vocabularyItem by lazy { args.vocabularyItem }
    lateinit var adapter: TranslationQuizAdapter
    lateinit var adapterItems: List<TranslationQuizItem>

    private val speechListener = object : SpeechManager.SpeechListener {
        override fun onState(state: SpeechManager.SpeechState) {
            // Speech state can arrive after the view is destroyed, so the view is checked first
            // and the binding is touched only while a view exists.
            val view = view
            if (view != null) {
                // The button is enabled only in the Stopped state; any other speech state disables
                // it, so a new playback cannot start over a running one.
                binding.ivAudio.isEnabled = state == SpeechManager.SpeechState.Stopped
            }
        }
    }

    override fun onDestroyView() {
        // Unregisters with the same word key used in register, before the view is torn down.
        viewModel.speechManager.unregister(speechListener, vocabularyItem.word)
        super.onDestroyView()
    }

    override fun onInsetsChanged(left: Int, top: Int, right: Int, bottom: Int) {
        binding.apply {
            // Each inset is applied only when positive, so a zero inset leaves the layout's own
            // padding and margin untouched.
            if (bottom > 0) {
                // Posted to run on the list's message queue rather than inside the insets
                // callback.
                rvQuiz.post {
                    rvQuiz.updatePadding(bottom = bottom)
                }
            }
            if (top > 0) {
                // The margin is the inset plus space_large; for example, a 24px inset with a 16px
                // dimen gives a 40px top margin.
                tvScreenTitle.updateMargins(
                    top = top +
                        resources.getDimensionPixelSize(R.dimen.space_large)
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.apply {
            // failed is checked first, so a failed-word quiz logs the failed event whatever its
            // type.
            val analyticsEvent = when {
                failed -> "fr_train_failed_load"
                translationQuizType == TranslationQuizType.TARGET_TO_SOURCE -> "fr_train_ts_load"
                else -> "fr_train_st_load"
            }
            analytics.logEvent(
                analyticsEvent,
                mapOf(
                    "training_type" to trainingType.analyticsTitle,
                    "module_type" to translationQuizType.analyticsName
                )
            )

            items.observe(viewLifecycleOwner) { items ->
                val binding = binding
                var isPicture = false
                viewModel.speechManager.register(speechListener, vocabularyItem.word)
                if (translationQuizType == TranslationQuizType.TARGET_TO_SOURCE) {
                    binding.ivAudio.isVisible = true
                    binding.ivAudio.setOnClickListener(
                        AudioClickListener(this@TranslationQuizFragment, items)
                    )

                    speak(vocabularyItem.word, vocabularyItem.word)
                }

                // A picture is used only for source-to-target questions whose item has the image
                // flag and a non-null image; target-to-source questions always get text.
                isPicture = if (vocabularyItem.hasImage && vocabularyItem.image != null &&
                    translationQuizType == TranslationQuizType.SOURCE_TO_TARGET
                ) {
                    // picture question
                    true
                } else {
                    false
                }

                binding.tvScreenTitle.setText(
                    when {
                        isPicture -> R.string.translate_picture
                        else -> R.string.translate_word
                    }
                )
                // isInvisible keeps the title's space in the layout while the picture shows,
                // whereas the hidden ivWord is removed from layout entirely.
                binding.tvWordTitle.isInvisible = isPicture

                binding.ivWord.isVisible = isPicture

                if (isPicture) {
                    Glide.with(binding.ivWord)
                        .load(vocabularyItem.image)
                        .transform(CenterCrop())
                        .into(binding.ivWord)
                } else {
                    val sourceToTarget = translationQuizType == TranslationQuizType.SOURCE_TO_TARGET
                    binding.tvWordTitle.text =
                        if (sourceToTarget) {
                            // Source-to-target prompts with the translation resolved through the
                            // context; target-to-source prompts with the word itself.
                            vocabularyItem.translation(requireContext())
                        } else {
                            vocabularyItem.word
                        }
                }

                // show answers
                val newItems = ArrayList<VocabularyItem>()
                // The correct item comes first, then up to three others: with six items including
                // it, removing it leaves five and take(3) keeps the first three, giving four
                // answers. With only two items there are two answers. remove drops just the first
                // equal entry.
                newItems.add(vocabularyItem)
                newItems.addAll(
                    items
                        .toMutableList()
                        .apply { remove(vocabularyItem) }
                        .take(3)
                )
                // Shuffling moves the correct answer out of the first slot, and every choice
                // starts in the IDLE state.
                val answerItems = newItems
                    .shuffled()
                    .map { TranslationQuizItem(it, TextCellView.State.IDLE) }

                val quizBinding = this@TranslationQuizFragment.binding
                // OneShotPreDrawListener runs the action once, just before rvQuiz next draws, and
                // then removes itself.
                OneShotPreDrawListener.add(
                    quizBinding.rvQuiz,
                    TranslationQuizLayoutAction(
                        quizBinding.rvQuiz,
                        quizBinding,
                        this@TranslationQuizFragment,
                        answerItems
                    )
                )
            }

            nextEvent.observe(viewLifecycleOwner) {
                setQuestion(translationQuizType, vocabularyItem)
                next()
            }

            with(binding) {
                // The layout manager and spacing decoration are set once per view, with the
                // space_regular dimension as the top spacing.
                rvQuiz.layoutManager = LinearLayoutManager(requireContext())
                rvQuiz.addItemDecoration(
                    SpacingItemDecoration(
                        top = resources.getDimensionPixelSize(R.dimen.space_regular)
                    )
                )
            }
        }
    }
}
