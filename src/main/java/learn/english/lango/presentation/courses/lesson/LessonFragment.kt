/*
 * Hosts a whole lesson in one fragment, swapping child screens as the lesson view model's screen
 * value changes. The view model is created once, keyed by the lesson id from the arguments, and is
 * public so children can reach it. Each screen value maps to a new child fragment with its own
 * arguments; Exit navigates up instead. Back presses either ask through the close dialog or leave
 * at once, and the dialog's answer comes back through the child fragment manager and ends the
 * lesson on close.
 */
package learn.english.lango.presentation.courses.lesson

import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.dialogs.closelesson.CloseLessonDialog
import learn.english.lango.R
import learn.english.lango.presentation.base.BaseFragment
import learn.english.lango.utils.extensions.bindViewModel
import learn.english.lango.presentation.courses.lesson.congratulation.LessonCongratsFragment
import learn.english.lango.presentation.courses.lesson.audition.AuditionFragment
import learn.english.lango.presentation.courses.lesson.connectsentence.ConnectSentenceFragment
import learn.english.lango.presentation.courses.lesson.fillgap.FillTheGapFragment
import learn.english.lango.presentation.courses.lesson.matchimage.MatchImageFragment
import learn.english.lango.presentation.courses.lesson.onefromtwo.OneFromTwoFragment
import learn.english.lango.presentation.courses.lesson.phrasereview.PhraseReviewFragment
import learn.english.lango.presentation.courses.lesson.quiz.QuizFragment
import learn.english.lango.presentation.courses.lesson.select.SelectWordsFragment
import learn.english.lango.presentation.courses.lesson.sentencebuilder.SentenceBuilderFragment
import learn.english.lango.presentation.courses.lesson.translate.TranslationQuizFragment
import learn.english.lango.presentation.courses.lesson.story.StoryFragment
import learn.english.lango.presentation.courses.lesson.story.StoryIntroFragment
import learn.english.lango.presentation.courses.lesson.story.StoryLoadingFragment
import learn.english.lango.presentation.courses.lesson_preview.LessonPreviewFragment
import learn.english.lango.presentation.courses.summary.LessonSummaryFragment
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

/** Hosts a lesson's screens (preview, exercises, congrats) in its own child fragment manager, over the lesson's view model. */
class LessonFragment : BaseFragment(R.layout.fragment_lesson) {
    /**
     * Lazy, so requireArguments runs only once the fragment has its arguments; a missing lessonId
     * fails at that point.
     */
    private val args by lazy { LessonFragmentArgs.fromBundle(requireArguments()) }
    /**
     * Koin creates the LessonViewModel with the lesson id as its parameter; being lazy, it is
     * first built in onViewCreated.
     */
    val viewModel by lazy { getViewModel<LessonViewModel> { parametersOf(args.lessonId) } }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViewModel(viewModel)
        // Every new screen value replaces the whole child in lessonContainer.
        viewModel.screen.observe(viewLifecycleOwner) { screen ->
            val child = when (screen) {
                // The preview gets the host's own lesson arguments, so it reads the same lessonId.
                LessonScreen.Preview -> LessonPreviewFragment().apply { arguments = args.toBundle() }
                is LessonScreen.ExerciseScreen -> exerciseScreens[screen.exercise.type]?.invoke()?.apply {
                    // Only the exercise id is passed, and ExerciseArgs reads it back under the
                    // same key.
                    arguments = bundleOf("exerciseId" to screen.exercise.id)
                }
                is LessonScreen.Congrats -> LessonCongratsFragment().apply { arguments = bundleOf("openArgs" to screen.args) }
                LessonScreen.Summary -> LessonSummaryFragment()
                // Exit shows no child; it leaves the lesson's destination through the nav
                // controller.
                LessonScreen.Exit -> null.also { findNavController().navigateUp() }
            }
            // replace removes the previous child, so only one lesson screen exists at a time.
            child?.let { childFragmentManager.beginTransaction().replace(R.id.lessonContainer, it).commit() }
        }

        // Leaving during the exercises asks first; the dialog answers under close_lesson_key.
        childFragmentManager.setFragmentResultListener(CloseLessonDialog.KEY, viewLifecycleOwner) { _, result ->
            if (result.getInt(CloseLessonDialog.RESULT_CODE) == CloseLessonDialog.CLOSE) viewModel.exitLesson()
        }
        // Tied to the view lifecycle, so the callback goes away with the view and, while active,
        // runs before callbacks added earlier.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            // Only exercises ask for confirmation; the preview, congrats and summary leave at
            // once.
            if (viewModel.screen.value is LessonScreen.ExerciseScreen) {
                // Shown on the child fragment manager, the same one whose result listener is
                // registered above.
                CloseLessonDialog().apply { arguments = Bundle() }.show(childFragmentManager, CloseLessonDialog.KEY)
            } else {
                viewModel.exitLesson()
            }
        }
    }

    /**
     * Several types may share one screen: translation_question and word_question both open
     * TranslationQuizFragment.
     */
    companion object {
        /** The screen of each exercise type. */
        val exerciseScreens: Map<String, () -> Fragment> = mapOf(
            "story_loading" to ::StoryLoadingFragment,
            "one_from_two" to ::OneFromTwoFragment,
            "fill_gap" to ::FillTheGapFragment,
            "select_words" to ::SelectWordsFragment,
            "translation_question" to ::TranslationQuizFragment,
            "word_question" to ::TranslationQuizFragment,
            "audition" to ::AuditionFragment,
            "quiz" to ::QuizFragment,
            "match_image" to ::MatchImageFragment,
            "sentence_builder" to ::SentenceBuilderFragment,
            "phrase_review" to ::PhraseReviewFragment,
            "story_intro" to ::StoryIntroFragment,
            "story" to ::StoryFragment,
            "connect_sentence" to ::ConnectSentenceFragment
        )
    }
}
