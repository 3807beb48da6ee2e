/*
 * Shows the training welcome screen and forwards its actions to the view model that `BaseFragment`
 * supplies. When the view is created it passes the "learn" source to the view model. Each tap on
 * the start button starts training with that same source and then calls `next()`. Every event the
 * view model emits also calls `next()`. The view binding is built lazily by `BindingFactory`, and
 * bottom system insets pad the sheet.
 */
package learn.english.lango.presentation.training.welcome

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.utils.extensions.clicks
import learn.english.lango.utils.extensions.updatePaddings
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import learn.english.lango.R
import learn.english.lango.databinding.FragmentTrainingWelcomeBinding
import learn.english.lango.presentation.base.BaseFragment

class TrainingWelcomeFragment : BaseFragment(R.layout.fragment_training_welcome) {
    private val binding by viewBinding(BindingFactory())
    private val source = "learn"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The observation is bound to `viewLifecycleOwner`, so it stops when the view is
        // destroyed. Each emitted value advances the flow, whatever that value holds.
        viewModel.events.observe(viewLifecycleOwner) { viewModel.next() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.setSource(source)

        with(binding) {
            btnStartLearning.clicks()
                .onEach {
                    viewModel.startTraining(source)

                    viewModel.next()
                }
                .launchIn(viewLifecycleOwner.lifecycleScope)
        }
    }

    override fun onInsetsChanged(left: Int, top: Int, right: Int, bottom: Int) {
        with(binding) {
            // Padding changes only for a positive inset, for example an inset of 48 px plus
            // `space_regular`. With an inset of zero, the sheet keeps its current padding.
            if (bottom > 0) sheet.updatePaddings(
                bottom = bottom + resources.getDimensionPixelSize(R.dimen.space_regular)
            )
        }
    }

    class BindingFactory : (Fragment) -> FragmentTrainingWelcomeBinding {
        override fun invoke(fragment: Fragment): FragmentTrainingWelcomeBinding = fragment.run {
            // `requireView` throws before the view exists, so `binding` can only be read from
            // `onViewCreated` onward.
            FragmentTrainingWelcomeBinding.bind(requireView())
        }
    }
}
