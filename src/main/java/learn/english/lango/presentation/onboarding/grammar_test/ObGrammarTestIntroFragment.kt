/*
 * Shows the onboarding screen that introduces the grammar test. Each tap on the continue button
 * logs an analytics event and then moves to the next onboarding step. Insets push the title and
 * button away from the screen edges, and the onboarding user passed in is ignored.
 */
package learn.english.lango.presentation.onboarding.grammar_test

import android.os.Bundle
import android.view.View
import learn.english.lango.databinding.FragmentObGrammarTestIntroBinding
import learn.english.lango.domain.model.onboarding.OnboardingUser
import learn.english.lango.presentation.base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.utils.extensions.clicks
import learn.english.lango.utils.extensions.dp
import learn.english.lango.utils.extensions.updateMargin
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import learn.english.lango.R
import org.koin.android.ext.android.inject
import core.common.analytics.Analytics
import learn.english.lango.utils.extensions.viewLifecycleScope

class ObGrammarTestIntroFragment : BaseFragment(R.layout.fragment_ob_grammar_test_intro) {

    private val binding by viewBinding(FragmentObGrammarTestIntroBinding::bind)

    private val analytics: Analytics by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The click stream is collected in viewLifecycleScope, so on every tap the event is logged
        // before navigateNext runs.
        binding.btnContinue.clicks()
            .onEach {
                analytics.logEvent("ob_grammar_intro_click")
                navigateNext()
            }
            .launchIn(viewLifecycleScope)
    }

    /**
     * Only positive insets change a margin: a top inset of 24 px gives the title a top margin of
     * 24 px plus 16.dp, and a zero inset leaves the layout's own margin in place.
     */
    override fun applyInsets(left: Int, top: Int, right: Int, bottom: Int) {
        binding.tvTitle.apply {
            if (top > 0) updateMargin(top = top + 16.dp)
        }
        binding.btnContinue.apply {
            if (bottom > 0) updateMargin(bottom = bottom + 12.dp)
        }
    }

    override fun applyParams(params: OnboardingUser) {
        // This screen does not depend on the onboarding params.
    }
}
