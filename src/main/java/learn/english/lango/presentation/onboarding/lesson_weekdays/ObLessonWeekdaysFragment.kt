/*
 * Lets the user pick lesson weekdays during onboarding from a horizontal list. Clicks go to the
 * shared onboarding view model, and the stored days come back through onParamsChanged into this
 * screen's view model. Its weekdays list then drives the adapter, the title and subtitle, a bubble
 * bounce, and whether continue is enabled.
 */
package learn.english.lango.presentation.onboarding.lesson_weekdays

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.R
import learn.english.lango.databinding.FragmentObLessonWeekdaysBinding
import learn.english.lango.domain.model.onboarding.OnboardingUser
import learn.english.lango.presentation.base.BaseFragment
import learn.english.lango.utils.ItemCountLinearLayoutManager
import learn.english.lango.utils.extensions.dpToPx
import learn.english.lango.utils.extensions.toSpanned
import learn.english.lango.utils.extensions.updateMargins
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ObLessonWeekdaysFragment : BaseFragment(R.layout.fragment_ob_lesson_weekdays) {

    private val binding by viewBinding(FragmentObLessonWeekdaysBinding::bind)
    private val viewModel: LessonWeekdaysViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getViewModel(LessonWeekdaysViewModel::class)
    }
    private val adapter = WeekdaysAdapter()
    /**
     * This is lazy so binding is first read when the animation starts. It lifts the bubble 16 dp
     * up and back down, and the code below never restarts it while it is still running.
     */
    private val bubbleScaleAnimator: ValueAnimator by lazy {
        val maxOffset = dpToPx(-16f)

        ValueAnimator.ofFloat(0f, maxOffset, 0f).apply {
            addUpdateListener { binding.llBubble.translationY = animatedValue as Float }
        }
    }

    override fun onParamsChanged(params: OnboardingUser) {
        // This screen's view model learns the selection only here, because the item clicks below
        // update the onboarding view model instead.
        viewModel.setSelectedDays(params.lessonWeekdays)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.weekdays.observe(viewLifecycleOwner) { items ->
            adapter.submitList(items)

            val selected = items
                .filter { item -> item.isSelected }
                .map { item -> item.item }

            binding.run {
                val title: String
                val subtitle: String

                // The count maps to five text buckets: 0, 1 to 3, 4, 5 to 6, and anything larger.
                // For example, two selected days use the 1_3 strings.
                when (selected.size) {
                    0 -> {
                        title = getString(R.string.lesson_weekdays_0_selected_title)
                        subtitle = getString(R.string.lesson_weekdays_0_selected_subtitle)
                    }
                    in 1..3 -> {
                        title = getString(R.string.lesson_weekdays_1_3_selected_title)
                        subtitle = getString(R.string.lesson_weekdays_1_3_selected_subtitle)
                    }
                    4 -> {
                        title = getString(R.string.lesson_weekdays_4_selected_title)
                        subtitle = getString(R.string.lesson_weekdays_4_selected_subtitle)
                    }
                    in 5..6 -> {
                        title = getString(R.string.lesson_weekdays_5_6_selected_title)
                        subtitle = getString(R.string.lesson_weekdays_5_6_selected_subtitle)
                    }
                    else -> {
                        title = getString(R.string.lesson_weekdays_7_selected_title)
                        subtitle = getString(R.string.lesson_weekdays_7_selected_subtitle)
                    }
                }

                tvChoiceSubtitle.text = subtitle.toSpanned()

                // The bubble bounces only when the title text changes, so picking a fourth day
                // after three animates, but going from 2 to 3 days does not.
                if (tvChoiceTitle.text != title) {
                    tvChoiceTitle.text = title

                    if (!bubbleScaleAnimator.isRunning) {
                        bubbleScaleAnimator.start()
                    }
                }

                // Continue is enabled only while at least one day is selected.
                btnContinue.isEnabled = selected.isNotEmpty()
            }
        }

        viewModel.analytics.logEvent("ob_lesson_weekdays_load")

        binding.run {
            // LiveData delivers to an observer only once the view lifecycle is started, which is
            // after onViewCreated. So this disabled state is set before the first emission can
            // replace it.
            btnContinue.isEnabled = false
            rvList.run {
                // Items run horizontally, and 7 is passed to the layout manager as its item count.
                layoutManager = ItemCountLinearLayoutManager(requireContext(), 7).apply {
                    orientation = RecyclerView.HORIZONTAL
                }
                adapter = this@ObLessonWeekdaysFragment.adapter
            }
            btnContinue.setOnClickListener {
                // The selected days are not passed here, unlike on the lesson time screen.
                viewModel.onContinueClick()
                openNextScreen()
            }
        }

        // Every toggle of a weekday gives haptic feedback before the selection is updated
        adapter.onItemClick = { weekDay ->
            onboardingViewModel.hapticFeedback.perform()
            onboardingViewModel.onLessonWeekdayClick(weekDay)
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
}
