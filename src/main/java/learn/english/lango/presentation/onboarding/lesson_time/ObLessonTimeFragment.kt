/*
 * Shows the onboarding lesson time on a time picker, mapping between its hour and minute and a
 * Duration. onParamsChanged loads the stored Duration and reports user edits to the shared
 * onboarding view model. The continue button sends getSelectedTime to this screen's view model and
 * then opens the next screen.
 */
package learn.english.lango.presentation.onboarding.lesson_time

import android.os.Bundle
import android.view.View
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.R
import learn.english.lango.databinding.FragmentObLessonTimeBinding
import learn.english.lango.domain.model.onboarding.OnboardingUser
import learn.english.lango.presentation.base.BaseFragment
import learn.english.lango.utils.extensions.dpToPx
import learn.english.lango.utils.extensions.updateMargins
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.threeten.bp.Duration
import java.util.concurrent.TimeUnit

class ObLessonTimeFragment : BaseFragment(R.layout.fragment_ob_lesson_time) {

    private val binding by viewBinding(FragmentObLessonTimeBinding::bind)
    private val viewModel: LessonTimeViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getViewModel(LessonTimeViewModel::class)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initUi()

        viewModel.analytics.logEvent("ob_lesson_time_load")
    }

    private fun initUi() = binding.run {
        btnContinue.setOnClickListener {
            viewModel.onContinueClick(getSelectedTime())
            openNextScreen()
        }

        // Scale time picker down if it does not fit to screen space
        root.post {
            // Posting waits until after layout, when both heights are measured. A 300 px space for
            // a 400 px picker gives 0.75, and a picker that already fits is never scaled up.
            val scale = timePickerSpace.height.toFloat() / timePicker.height.toFloat()
            if (scale < 1.0f) {
                timePicker.scaleX = scale
                timePicker.scaleY = scale
            }
        }
    }

    override fun onParamsChanged(params: OnboardingUser) {
        val lessonTime = params.lessonTime

        binding.timePicker.apply {
            // The listener is detached first so that setting hour and minute below does not report
            // the loaded value back as a user change.
            setOnTimeChangedListener(null)
            hour = lessonTime.toHours().toInt()
            // Minutes are the seconds left after whole hours: 7h30m is 27000 s, minus 7 × 3600 =
            // 25200 s, which leaves 1800 s, or 30 minutes.
            minute = TimeUnit.SECONDS.toMinutes(
                lessonTime.seconds - TimeUnit.HOURS.toSeconds(lessonTime.toHours())
            ).toInt()
            setOnTimeChangedListener { _, _, _ ->
                val selectedTime = getSelectedTime()
                if (selectedTime != lessonTime) {
                    onboardingViewModel.onLessonTimeChanged(selectedTime)
                }
            }
        }
    }

    override fun applyInsets(left: Int, top: Int, right: Int, bottom: Int) = binding.run {
        // Only a positive bottom inset moves the button, while the title always gets the top
        // inset.
        if (bottom > 0) {
            btnContinue.updateMargins(bottom = dpToPx(12) + bottom)
        }
        tvTitle.updateMargins(top = dpToPx(16) + top)
    }

    // Hours are converted to seconds, minutes are added on top
    private fun getSelectedTime(): Duration = with(binding) {
        // For 7:30 this gives 25200 s plus 30 minutes, PT7H30M, and multiplyExact throws
        // ArithmeticException on long overflow.
        Duration.ofSeconds(Math.multiplyExact(timePicker.hour.toLong(), 3600), 0)
            .plusMinutes(timePicker.minute.toLong())
    }
}
