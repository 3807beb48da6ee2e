/*
 * Gives every training screen the same view model, fetched lazily through trainingViewModel on
 * first use rather than when the fragment is built.
 */
package learn.english.lango.presentation.base

import androidx.annotation.LayoutRes
import learn.english.lango.presentation.training.trainingViewModel

/** A screen of a training, shown by the training host over the training's view model. */
abstract class BaseTrainingFragment(@LayoutRes layoutId: Int) : BaseFragment(layoutId) {
    val viewModel by lazy { trainingViewModel() }
}
