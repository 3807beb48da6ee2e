package learn.english.lango.presentation.training.explore_words

import learn.english.lango.presentation.base.BaseFragment
import learn.english.lango.presentation.training.trainingViewModel

/** The training's flow view model, under the name these screens call. */
internal val BaseFragment.viewModel get() = trainingViewModel()
