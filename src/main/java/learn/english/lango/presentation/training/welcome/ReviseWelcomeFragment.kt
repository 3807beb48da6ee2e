/*
 * Shows the revision welcome screen with an HTML-formatted description and a start button.
 * Revision starts from two paths: each revisionStartedEvent emission observed from the view model,
 * and each click that passes the 500 ms throttle, which first reports a button click under the
 * screen name. The screen name is tracked on view creation, and a bottom window inset pads the
 * sheet.
 */
package learn.english.lango.presentation.training.welcome

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import common.utils.android.text.ext.fromHtml
import learn.english.lango.utils.extensions.clicks
import learn.english.lango.utils.extensions.throttleFirst
import androidx.core.view.updatePadding
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import learn.english.lango.R
import learn.english.lango.databinding.FragmentReviseWelcomeBinding
import learn.english.lango.presentation.base.BaseFragment

class ReviseWelcomeFragment : BaseFragment(R.layout.fragment_revise_welcome) {
    private val binding: FragmentReviseWelcomeBinding by viewBinding(ReviseWelcomeBindingFactory())
    private val screenName = "revise"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observed with viewLifecycleOwner, so delivery stops when the view is destroyed;
        // onActivityCreated runs after onViewCreated, so that owner exists here.
        viewModel().revisionStartedEvent.observe(viewLifecycleOwner) {
            viewModel().startRevision()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {
            viewModel().trackScreen(screenName)

            tvDescription.text = resources
                .getText(R.string.revise_welcome_description)
                .fromHtml()

            btnStartLearning.clicks()
                .throttleFirst(500L)
                .onEach {
                    viewModel().trackButtonClick(screenName)
                    viewModel().startRevision()
                }
                .launchIn(viewLifecycleOwner.lifecycleScope)
        }
    }

    override fun applyWindowInsets(left: Int, top: Int, right: Int, bottom: Int) {
        with(binding) {
            if (bottom > 0) {
                sheet.updatePadding(bottom = resources.getDimensionPixelSize(R.dimen.space_regular) + bottom)
            }
        }
    }
}
