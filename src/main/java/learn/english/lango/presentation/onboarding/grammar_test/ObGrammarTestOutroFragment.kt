/*
 * Shows the onboarding screen that closes the grammar test and marks it with a confetti burst.
 * Once the view is created, each tap on the continue button logs an analytics event and moves to
 * the next step. Half a second later, confetti is fired from the middle of the screen. Insets
 * adjust the title and button margins the same way as on the intro screen, and the onboarding user
 * is not used.
 */
package learn.english.lango.presentation.onboarding.grammar_test

import android.os.Bundle
import android.view.View
import learn.english.lango.databinding.FragmentObGrammarTestOutroBinding
import learn.english.lango.domain.model.onboarding.OnboardingUser
import learn.english.lango.presentation.base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.utils.extensions.clicks
import learn.english.lango.utils.extensions.dp
import learn.english.lango.utils.extensions.updateMargin
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import learn.english.lango.R
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size
import org.koin.android.ext.android.inject
import core.common.analytics.Analytics
import learn.english.lango.utils.extensions.viewLifecycleScope

class ObGrammarTestOutroFragment : BaseFragment(R.layout.fragment_ob_grammar_test_outro) {

    private val binding by viewBinding(FragmentObGrammarTestOutroBinding::bind)

    private val analytics: Analytics by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.btnContinue.clicks()
            .onEach {
                analytics.logEvent("ob_grammar_outro_click")
                navigateNext()
            }
            .launchIn(viewLifecycleScope)

        // Failures while showing the confetti are swallowed.
        binding.konfettiView.postDelayed({ runCatching { showConfetti() } }, 500L)
    }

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

    /**
     * Sets up a single burst of 350 circular particles in sizes 4 and 8. They fly in any direction
     * from 0 to 360 degrees at speeds between 1 and 5, and each lives 2000 ms while fading out.
     */
    private fun showConfetti() {
        binding.konfettiView.build().apply {
            val grammarKonfettiColors = resources.getIntArray(R.array.grammar_konfetti_colors)
            addColors(grammarKonfettiColors.toList())
            setDirection(0.0, 360.0)
            setSpeed(1f, 5f)
            setFadeOutEnabled(true)
            setTimeToLive(2000L)
            addShapes(Shape.Circle)
            addSizes(Size(4), Size(8))
            // The origin is the middle of the whole display, not of the view: on a 1080 x 1920 px
            // screen it is (540, 960).
            setPosition(
                resources.displayMetrics.widthPixels.toFloat() / 2,
                resources.displayMetrics.heightPixels.toFloat() / 2
            )
            setFadeOutEnabled(true)
            burst(350)
        }
    }
}
