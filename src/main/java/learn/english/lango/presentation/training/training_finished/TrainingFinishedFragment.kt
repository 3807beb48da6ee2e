/*
 * Shows the end-of-training screen: a subtitle with the count of training days, a seven-day strip
 * of day statuses, a dog animation with a confetti burst, and buttons that either start another
 * training or finish. The view model supplies the training days, time and type, and receives the
 * user's choice. The navigation argument decides what the primary button does. The rule that
 * counts today even when it is not yet stored is applied both to the subtitle and to the analytics
 * event.
 */
package learn.english.lango.presentation.training.training_finished

import android.os.Bundle
import android.view.View
import androidx.core.view.doOnPreDraw
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.common.android.text.formatStyled
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import learn.english.lango.R
import learn.english.lango.databinding.FragmentTrainingFinishedBinding
import learn.english.lango.presentation.base.BaseFragment
import learn.english.lango.utils.ItemCountLinearLayoutManager
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size
import learn.english.lango.utils.extensions.applyPadding
import learn.english.lango.utils.extensions.clicks
import org.common.android.ext.formatTrainingTime
import org.common.android.ext.locale
import learn.english.lango.utils.extensions.throttleClicks
import org.common.android.ext.toTemporalAdjuster
import org.threeten.bp.LocalDate
import org.threeten.bp.temporal.WeekFields

class TrainingFinishedFragment : BaseFragment(R.layout.fragment_training_finished) {

    val binding by viewBinding(FragmentTrainingFinishedBinding::bind)

    /**
     * Read from the navigation arguments once, on first access; requireArguments throws if the
     * fragment has no arguments.
     */
    val isEnoughWords: Boolean by lazy {
        TrainingFinishedFragmentArgs.fromBundle(requireArguments()).enoughWordsForNextTraining
    }
    val weekdayAdapter = WeekdayAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.trainingDays.observe(viewLifecycleOwner, { days ->
            val today = LocalDate.now().dayOfWeek
            // Example: stored days {MONDAY, TUESDAY} and today is WEDNESDAY, so todayPairs is
            // false and daysCount becomes 3.
            val todayPairs = days.contains(today)
            // Today is counted even if it is not yet in the stored training days
            val daysCount = if (todayPairs) days.size else days.size + 1

            val template = resources.getText(R.string.training_days_count_message)
            val dayText = resources.getString(R.string.common_number, daysCount)
            val daysMessage = resources.getQuantityString(R.plurals.days, daysCount, dayText)
            binding.tvSubtitle.text = formatStyled(template, daysMessage, null)

            val firstDayOfWeek = WeekFields.of(requireContext().locale).firstDayOfWeek
            // Moves today to the locale's first weekday, so the strip starts on the day the user's
            // calendar starts on.
            val firstWeekDay = LocalDate.now().with(firstDayOfWeek.toTemporalAdjuster())
            // The sequence is cut to exactly seven consecutive dates, and each is mapped to a
            // status from today, the stored days and todayPairs.
            val items = generateSequence(firstWeekDay, NextDayPredicate).take(7)
                .map(DayStatusMapper(today, days, todayPairs)).toList()
            // Runs on every emission of trainingDays, replacing the whole strip.
            weekdayAdapter.differ.submitList(items, null)
        })

        // Reads the LiveData value directly, which can be null before the first emission; then
        // daysCount is 0 and streakCount is 1.
        val todayPairs = viewModel.trainingDays.value?.contains(LocalDate.now().dayOfWeek) ?: false
        val daysCount = viewModel.trainingDays.value?.size ?: 0
        val streakCount = if (todayPairs) daysCount else daysCount + 1
        viewModel.analytics.logEvent(
                "fr_train_congrats_load",
                mapOf(
                        "training_time" to formatTrainingTime(viewModel.trainingTime),
                        "training_type" to viewModel.trainingType.analyticsTitle,
                        "streak_count" to streakCount
                )
        )

        // With enough words, the primary button offers more training and the secondary one
        // finishes; otherwise only a single finish button shows.
        binding.btnPositive.text = getString(if (isEnoughWords) R.string.train_more else R.string.finish)
        binding.btnNegative.isVisible = isEnoughWords

        binding.rvWeekdays.layoutManager = ItemCountLinearLayoutManager(requireContext(), 7)
            .apply { orientation = LinearLayoutManager.HORIZONTAL }
        binding.rvWeekdays.adapter = weekdayAdapter

        // Waits for layout so that ivDog.y is measured before the confetti is placed at the
        // horizontal centre of the screen, at the dog's top.
        binding.ivDog.doOnPreDraw {
            with(binding) {
                ivDog.playAnimation()

                konfettiView.build()
                    .addColors(resources.getIntArray(R.array.konfetti_colors).toList())
                    .setSpeed(1f, 10f)
                    .setDirection(0.0, 360.0)
                    .setFadeOutEnabled(true)
                    .setTimeToLive(1500L)
                    .addShapes(Shape.Square)
                    .addSizes(Size(4), Size(8))
                    .setPosition(resources.displayMetrics.widthPixels / 2f, ivDog.y)
                    .setFadeOutEnabled(true)
                    .burst(350)
            }
        }

        // Clicks are throttled to 500 ms so a double tap does not trigger two actions. They are
        // collected in the view's lifecycle scope, so collection stops when the view is destroyed.
        clicks(binding.btnPositive, binding.btnNegative)
            .throttleClicks(500L)
            .onEach {
                when (it.id) {
                    // The primary button's action depends on isEnoughWords, while the secondary
                    // button always finishes.
                    R.id.btnPositive -> if (isEnoughWords) {
                        viewModel.trackChoice("more")
                        viewModel.startNextTraining()
                    } else {
                        viewModel.trackChoice("enough")
                        viewModel.onFinished()
                    }
                    R.id.btnNegative -> {
                        viewModel.trackChoice("enough")
                        viewModel.onFinished()
                    }
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    override fun onSheetInsetsChanged(left: Int, top: Int, right: Int, bottom: Int) {
        with(binding) {
            // Padding is changed only for a positive bottom inset; for example, an inset of 48 px
            // with a 16 px space_regular gives 64 px.
            if (bottom > 0) {
                sheet.applyPadding(
                    bottom = resources.getDimensionPixelSize(R.dimen.space_regular) + bottom
                )
            }
        }
    }
}
