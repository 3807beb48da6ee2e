package learn.english.lango.presentation.onboarding.lesson_time

import android.os.Bundle
import android.view.View
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.R
import learn.english.lango.databinding.FragmentObLessonTimeBinding
import d.a.a.g0.c.d1.onboarding.OnboardingUser
import learn.english.lango.presentation.base.BaseFragment
import p0.a.a.x.i
import java.util.concurrent.TimeUnit

class ObLessonTimeFragment : BaseFragment(R.layout.fragment_ob_lesson_time) {

    private val binding by viewBinding(FragmentObLessonTimeBinding::bind)
    private val viewModel: LessonTimeViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        i.J(this, null, LessonTimeViewModel::class, null)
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
            // Runs in post so both heights are measured. The picker is only ever shrunk, never
            // enlarged. For example, 300 px of space for a 400 px picker gives a scale of 0.75.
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
            // Detached while hour and minute are set from params, so these programmatic changes
            // are not reported back as a user edit.
            setOnTimeChangedListener(null)
            hour = lessonTime.r().toInt()
            minute = TimeUnit.SECONDS.toMinutes(
                lessonTime.k - TimeUnit.HOURS.toSeconds(lessonTime.r())
            ).toInt()
            setOnTimeChangedListener { _, _, _ ->
                val selectedTime = getSelectedTime()
                // Only a time that differs from the one in params is reported, so setting the same
                // value does not cause a redundant update.
                if (selectedTime != lessonTime) {
                    onboardingViewModel.onLessonTimeChanged(selectedTime)
                }
            }
        }
    }

    override fun applyInsets(left: Int, top: Int, right: Int, bottom: Int) = binding.run {
        if (bottom > 0) {
            i.J0(btnContinue, null, null, null, i.I(12) + bottom, 7)
        }
        i.J0(tvTitle, null, i.I(16) + top, null, null, 13)
    }

    // Hours are converted to seconds, minutes are added on top
    private fun getSelectedTime(): p0.f.a.b = with(binding) {
        p0.f.a.b.d(i.u0(timePicker.hour.toLong(), 3600), 0)
            .q(timePicker.minute.toLong())
    }
}
