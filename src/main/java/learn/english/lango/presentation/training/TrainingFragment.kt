/*
 * Hosts a training. The view model is built for the trainingType argument, and each TrainingScreen
 * it emits becomes a child fragment that replaces the container's content, with the screen's
 * values passed as arguments. Child screens reach the same view model through trainingViewModel,
 * which works only while they are direct children of this fragment.
 */
package learn.english.lango.presentation.training

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import learn.english.lango.R
import learn.english.lango.domain.model.TrainingType
import learn.english.lango.presentation.base.BaseFragment
import learn.english.lango.presentation.training.explore_words.ExploreNewWordsFragment
import learn.english.lango.presentation.training.quiz.TranslationQuizArgs
import learn.english.lango.presentation.training.training_finished.TrainingFinishedFragment
import learn.english.lango.presentation.training.translation_quiz.TranslationQuizFragment
import learn.english.lango.presentation.training.welcome.NotEnoughWordsFragment
import learn.english.lango.presentation.training.welcome.ReviseWelcomeFragment
import learn.english.lango.presentation.training.welcome.TakeRestFragment
import learn.english.lango.presentation.training.welcome.TrainingWelcomeFragment
import learn.english.lango.utils.extensions.bindViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

/** The training host (graph_root's `training`, argument trainingType): shows the flow's screens over its view model. */
class TrainingFragment : BaseFragment(R.layout.fragment_training) {
    /**
     * Built lazily on first use. The argument must be a TrainingType, or the cast throws.
     */
    val viewModel by lazy { getViewModel<TrainingViewModel> { parametersOf(requireArguments().getSerializable("trainingType") as TrainingType) } }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViewModel(viewModel)
        viewModel.screen.observe(viewLifecycleOwner) { screen ->
            val child = when (screen) {
                TrainingScreen.Welcome -> TrainingWelcomeFragment()
                TrainingScreen.ReviseWelcome -> ReviseWelcomeFragment()
                is TrainingScreen.NotEnoughWords -> NotEnoughWordsFragment().apply { arguments = bundleOf("wordsLeft" to screen.wordsLeft) }
                TrainingScreen.TakeRest -> TakeRestFragment()
                TrainingScreen.ExploreWords -> ExploreNewWordsFragment()
                is TrainingScreen.Quiz -> TranslationQuizFragment().apply { arguments = TranslationQuizArgs(screen.type, screen.failed, screen.item).toBundle() }
                is TrainingScreen.Finished -> TrainingFinishedFragment().apply {
                    // Tells the finish screen whether enough words remain for another training of
                    // this kind.
                    arguments = bundleOf("enoughWordsForNextTraining" to screen.enoughWordsForNextTraining)
                }
            }
            // replace drops the previous child, and nothing is added to the back stack. commit is
            // asynchronous, so the new child appears after this observer returns.
            childFragmentManager.beginTransaction().replace(R.id.trainingContainer, child).commit()
        }
    }
}

/** The training's flow view model, for the screens the training host shows. */
fun Fragment.trainingViewModel() = (requireParentFragment() as TrainingFragment).viewModel
