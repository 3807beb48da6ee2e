/*
 * Runs an onboarding screen that animates a plan being built. Four plan items pulse one after
 * another over nine seconds, each with a short icon scale, and then the continue button slides up
 * from below. A single AnimatorSet chains each item's progress animator after the previous one,
 * and the button slide after the last one. A listener on the whole set handles its end. A Lottie
 * animation drives a percentage label; it is replayed in onStart and reset in onStop.
 */
package learn.english.lango.presentation.onboarding.creating_plan

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import androidx.core.view.descendants
import by.kirich1409.viewbindingdelegate.viewBinding
import com.airbnb.lottie.LottieAnimationView
import core.common.analytics.Analytics
import core.common.di.component.DependencyComponent
import learn.english.lango.R
import learn.english.lango.databinding.FragmentObCreatingPlanBinding
import learn.english.lango.domain.model.onboarding.OnboardingParams
import learn.english.lango.presentation.base.BaseOnboardingFragment
import learn.english.lango.presentation.onboarding.animation.ButtonEnableListener
import learn.english.lango.presentation.onboarding.animation.IconScaleListener
import learn.english.lango.presentation.onboarding.animation.NavigateOnEndListener
import learn.english.lango.presentation.onboarding.animation.ProgressCompleteListener
import learn.english.lango.presentation.onboarding.animation.PulseUpdateListener
import org.koin.android.ext.android.inject
import learn.english.lango.utils.extensions.dpToPx
import learn.english.lango.utils.extensions.updateMargins

class ObCreatingPlanFragment : BaseOnboardingFragment(R.layout.fragment_ob_creating_plan), DependencyComponent {
    val binding by viewBinding(FragmentObCreatingPlanBinding::bind)

    private val analytics: Analytics by inject()

    /**
     * Lazy, so the binding is first read inside onViewCreated. Each Triple holds an icon, title
     * and check mark, and the list order sets the play order.
     */
    private val planItems by lazy {
        listOf(
            Triple(binding.ivWordsIcon, binding.tvWordsTitle, binding.ivCheckBoxWords),
            Triple(binding.ivSchedulingIcon, binding.tvSchedulingTitle, binding.ivCheckBoxScheduling),
            Triple(binding.ivDurationIcon, binding.tvDurationTitle, binding.ivCheckBoxDuration),
            Triple(binding.ivBooksIcon, binding.tvBooksTitle, binding.ivCheckBoxBooks)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Logged each time the view is created, including when the fragment returns from the back
        // stack.
        analytics.logEvent("ob_creating_plan_load")

        val defaultProgress = 0.5f
        val fullProgress = 1f
        val totalAnimationTime = 9000L
        // 9000 ms split over four items gives 2250 ms per item.
        val animationTimePerItem = totalAnimationTime / planItems.size
        val iconAnimationTimePercent = 0.2f
        // 2250 × 0.2 = 450, so each icon scale lasts 450 ms and is then converted with toLong.
        val iconAnimationTime = animationTimePerItem * iconAnimationTimePercent
        val iconAnimationScaleMax = 1.2f
        var prevProgressAnimator: Animator? = null

        val animatorSet = AnimatorSet()
        // The keyframes 0.5, 1 and 1 are evenly spaced, so the pulse value reaches full at about
        // halfway through the item's 2250 ms and holds there.
        planItems.forEach { (icon, title, checkMark) ->
            val progressAnimator = ValueAnimator.ofFloat(defaultProgress, fullProgress, fullProgress)
                .apply {
                    addUpdateListener(PulseUpdateListener(icon, title))
                    duration = animationTimePerItem
                }
            // Scales the icon from 1 up to 1.2 and back to 1.
            val iconAnimator = ValueAnimator.ofFloat(fullProgress, iconAnimationScaleMax, fullProgress)
                .apply {
                    addUpdateListener(IconScaleListener(icon))
                    duration = iconAnimationTime.toLong()
                }

            progressAnimator.addListener(
                ProgressCompleteListener(
                    checkMark = checkMark,
                    textView = title
                )
            )

            // The first item starts with the set. Each later item waits for the previous item's
            // progress animator. The icon animator always starts together with its own item.
            if (prevProgressAnimator != null) {
                animatorSet.play(progressAnimator)
                    .after(prevProgressAnimator)
                    .with(iconAnimator)
            } else {
                animatorSet.play(progressAnimator).with(iconAnimator)
            }

            // Holds the last item's progress animator after the loop, and the button slide is
            // chained to it.
            prevProgressAnimator = progressAnimator
        }

        // The button starts 300 dp below its place and cannot be clicked. The listener attached to
        // the slide handles its state once the slide runs.
        val buttonTranslationY = dpToPx(300f).toFloat()
        binding.btnContinue.apply {
            translationY = buttonTranslationY
            isClickable = false
        }
        val translationAnimator = ObjectAnimator.ofFloat(
            binding.btnContinue,
            View.TRANSLATION_Y,
            buttonTranslationY,
            0f
        ).apply {
            addListener(ButtonEnableListener(binding.btnContinue))
        }

        // The button slide starts only after the last item's pulse ends.
        animatorSet
            .play(translationAnimator)
            .after(prevProgressAnimator)

        animatorSet.addListener(NavigateOnEndListener(this))

        animatorSet.start()

        binding.ivProgressAnimation.addAnimatorUpdateListener {
            // The fraction runs from 0 to 1, so 0.374 becomes 37 after the conversion truncates
            // it.
            val progress = (it.animatedFraction * 100).toInt()
            binding.tvProgress.text = resources.getString(R.string.common_number, progress)
        }

        binding.btnContinue.setOnClickListener {
            analytics.logEvent("ob_creating_plan_click")
            navigateNext()
        }
    }

    override fun onStart() {
        super.onStart()
        // Plays again what onStop reset to its first frame.
        binding.ivProgressAnimation.playAnimation()
    }

    override fun onStop() {
        // Scans every descendant, not just ivProgressAnimation. Any Lottie view in the layout is
        // cancelled and returned to frame 0.
        binding.root
            .descendants
            .filter { it is LottieAnimationView }
            .map { it as LottieAnimationView }
            .forEach { lav ->
                lav.cancelAnimation()
                lav.frame = 0
            }

        super.onStop()
    }

    /**
     * Each inset adds to a fixed base. A top inset of 24 px gives dpToPx(16) + 24. An inset of
     * zero or less leaves that margin unchanged.
     */
    override fun applyInsets(left: Int, top: Int, right: Int, bottom: Int) {
        with(binding) {
            if (top > 0) {
                tvTitle.updateMargins(top = dpToPx(16) + top)
            }
            if (bottom > 0) {
                btnContinue.updateMargins(bottom = dpToPx(12) + bottom)
            }
        }
    }

    override fun bindParams(params: OnboardingParams) {
        // No params to bind on this screen
    }
}
