/*
 * Shows the end-of-lesson summary from the time and answer counts in its arguments. It derives a
 * correct-answer percentage and a score comparing the user with others, then fills the title,
 * subtitle, comparison badge and stats from them. Close and continue taps go to the lesson view
 * model it shares with its parent fragment. Confetti bursts once the animation view is laid out.
 */
package learn.english.lango.presentation.courses.lesson.congratulation

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import learn.english.lango.presentation.base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.utils.extensions.color
import kotlin.text.orEmpty
import learn.english.lango.utils.extensions.burstConfetti
import learn.english.lango.utils.extensions.replacePlaceholder
import learn.english.lango.R
import learn.english.lango.databinding.FragmentLessonCongratsBinding
import learn.english.lango.presentation.courses.lesson.LessonFragmentArgs
import learn.english.lango.presentation.courses.lesson.LessonViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf
import learn.english.lango.utils.extensions.updateMargins
import learn.english.lango.utils.extensions.withTheme
import kotlin.math.roundToInt

class LessonCongratsFragment : BaseFragment(R.layout.fragment_lesson_congrats) {

    private val binding: FragmentLessonCongratsBinding by viewBinding { fragment: Fragment ->
        FragmentLessonCongratsBinding.bind(fragment.requireView())
    }

    /**
     * Resolved in the parent fragment's scope with the parent's lesson id, so both screens share
     * one LessonViewModel. Being lazy, it is first read only inside a click listener.
     */
    private val viewModel: LessonViewModel by lazy {
        requireParentFragment().getViewModel(
            clazz = LessonViewModel::class,
            parameters = {
                parametersOf(
                    LessonFragmentArgs.fromBundle(requireParentFragment().requireArguments()).lessonId
                )
            }
        )
    }

    private val openArgs: LessonCongratsOpenArgs by lazy {
        LessonCongratsFragmentArgs.fromBundle(requireArguments()).openArgs
    }

    /**
     * Rounded share of correct answers: 8 of 10 gives 80, while 0 of 0 divides to NaN and falls
     * back to 0.
     */
    private val percentage: Int
        get() = with(openArgs) {
            (correctAnswers.toFloat() / totalAnswers * 100f)
                .takeUnless { it.isNaN() }
                ?.roundToInt()
                ?: 0
        }

    /**
     * Percentage points per second of lesson time: 80 over 120 s gives about 0.667, while 0 over 0
     * is NaN and becomes 0f.
     */
    private val correctRatio: Float
        get() = (percentage.toFloat() / openArgs.timeSeconds).takeUnless { it.isNaN() } ?: 0f

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            val timeValue = with(openArgs) {
                // For example, 125 seconds formats as "02:05"; minutes are not limited to two
                // digits.
                val minutes = timeSeconds / 60
                val secs = timeSeconds % 60
                String.format("%02d:%02d", minutes, secs)
            }

            val correctAnswersCard = percentage
            // Maps the correct-answer rate per second onto the "better than" share of users, kept within 15..99
            val userComparisonValue = when ((correctRatio * 100f / 0.226f).roundToInt()) {
                // Example: a ratio of 0.667 scales to about 295, so the else branch gives 50 minus
                // 66.7 / 99.774 * 5, about 46.7, which rounds to 47. Ratios up to about 0.225 fall
                // in 0..99 and give about 60. A zero time with a nonzero percentage makes the
                // ratio infinite, which is clamped to 15.
                100 -> 50f
                in 0..99 -> correctRatio * 100f / -99.774f + 60
                else -> correctRatio * 100f / -99.774f * 5 + 50
            }
                .roundToInt()
                .coerceIn(15, 99)

            // The cut-off is 50, so the exact-100 case counts as better than average, while 47
            // from the example does not.
            val isUserByAverage = userComparisonValue >= 50

            val emoji = if (isUserByAverage) {
                "\uD83D\uDD25"
            } else {
                "\uD83D\uDCAA"
            }

            val backgroundColorRes = if (isUserByAverage) {
                R.color.mint_100
            } else {
                R.color.honey_100
            }

            // The localized string has named placeholders that receive the comparison percentage
            // and the emoji chosen above.
            tvComparingWithUsers.text = getText(R.string.lesson_congrats_you_did_better_than)
                .replacePlaceholder(String.format("%d%%", userComparisonValue), "percentage")
                .replacePlaceholder(emoji, "emoji")
                .orEmpty()
            tvComparingWithUsers.backgroundTintList =
                ColorStateList.valueOf(requireContext().color(backgroundColorRes))
            tvCorrectAnswersValue.text = String.format("%d%%", correctAnswersCard)
            tvYourTimeValue.text = timeValue

            if (isUserByAverage) {
                tvTitle.text = getString(R.string.lesson_congrats_title_better_than_average)
                tvSubtitle.text = getString(R.string.lesson_congrats_subtitle_better_than_average)
            } else {
                tvTitle.text = getString(R.string.lesson_congrats_title)
                tvSubtitle.text = getString(R.string.lesson_congrats_subtitle)
            }

            // Waits for layout so the animation view has a real width and height, and centres the
            // burst on them.
            binding.lottieView.doOnLayout {
                konfettiView.burstConfetti(
                    centerX = it.width / 2f,
                    centerY = it.height / 2f
                )
            }

            ivClose.setOnClickListener {
                viewModel.onCloseClicked()
            }

            btnContinue.setOnClickListener {
                viewModel.onContinueClicked()
            }
        }
    }

    /**
     * Keeps the continue button above the bottom inset and the close icon below the top inset,
     * each with a small extra gap.
     */
    override fun applyInsets(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        with(binding) {
            btnContinue.updateMargins(
                bottom = bottom + resources.getDimensionPixelSize(
                    R.dimen.space_small
                )
            )

            ivClose.updateMargins(
                top = top + resources.getDimensionPixelSize(
                    R.dimen.space_small
                )
            )
        }
    }

    override fun wrapContext(context: Context): Context {
        return context.withTheme(R.style.AppTheme)
    }
}
