/*
 * Gives these screens the training flow's view model as both a property and a function, each
 * calling trainingViewModel again on every access.
 */
package learn.english.lango.presentation.training.welcome

import learn.english.lango.presentation.base.BaseFragment
import learn.english.lango.presentation.training.trainingViewModel

/** The training's flow view model, under the names these screens call. */
internal val BaseFragment.viewModel get() = trainingViewModel()
internal fun BaseFragment.viewModel() = trainingViewModel()
