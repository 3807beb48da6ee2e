/*
 * Shows an onboarding screen where the user picks a lesson duration on a horizontal, snapping list
 * and then continues. The view model's item list drives the screen: each emission goes to the
 * adapter, enables Continue only when an item is selected, and sets a title and message chosen by
 * the selected minutes. A WheelSnapHelper snaps the list, and a ScrollStateListener reports
 * positions through PositionListener. Tapping an item asks the snap helper to scroll to it.
 * onDestroyView removes these listeners and detaches the snap helper.
 */
package learn.english.lango.presentation.onboarding.lesson_duration

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import androidx.core.view.doOnPreDraw
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import learn.english.lango.domain.model.onboarding.OnboardingUser
import app.home.screen.recycler.ScrollStateListener
import app.home.screen.recycler.WheelSnapHelper
import learn.english.lango.utils.recycler.SpacingItemDecoration
import learn.english.lango.presentation.base.BaseFragment
import app.home.screen.ui.onboarding.duration.BubbleScaleListener
import app.home.screen.ui.onboarding.duration.DurationAdapter
import app.home.screen.ui.onboarding.duration.LessonDurationViewModel
import app.home.screen.ui.onboarding.duration.PositionListener
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.R
import learn.english.lango.databinding.FragmentObLessonDurationBinding
import learn.english.lango.utils.ItemCountLinearLayoutManager
import learn.english.lango.utils.extensions.configureList
import learn.english.lango.utils.extensions.dpToPx
import learn.english.lango.utils.extensions.dpToPxFloat
import learn.english.lango.utils.extensions.updateMargins
import org.koin.androidx.viewmodel.ext.android.viewModel

class ObLessonDurationFragment : BaseFragment(R.layout.fragment_ob_lesson_duration) {

	/**
	 * Item clicks pass their position to the snap helper. snapHelper is declared below, but it is
	 * only read when a click happens, after the fragment is constructed.
	 */
	private val adapter = DurationAdapter { position ->
		snapHelper.scrollToPosition(position, true)
	}
	/**
	 * Makes the scroll to the preselected item happen once, so later list updates do not pull the
	 * list back to it.
	 */
	private var initialScrollDone: Boolean = false

	// Fast flings are replaced by a scroll over a fixed distance
	private val flingListener = object : RecyclerView.OnFlingListener(){
		// Speeds above 3000 in either X direction become a smooth scroll of exactly 3000 px, and
		// returning true stops the RecyclerView's own fling. For example, velocityX 5000 scrolls
		// by 3000. Slower flings return false and get default handling.
		override fun onFling(velocityX: Int, velocityY: Int): Boolean {
			return when {
				velocityX > 3000 -> {
					binding.rvList.smoothScrollBy(3000, velocityY)
					true
				}
				velocityX < -3000 -> {
					binding.rvList.smoothScrollBy(-3000, velocityY)
					true
				}
				else -> false
			}
		}
	}

	private val snapHelper = WheelSnapHelper()
	/**
	 * Created lazily, on first use in onViewCreated, after the snap helper exists.
	 */
	private val scrollListener by lazy {
		ScrollStateListener(snapHelper, ScrollStateListener.NotifyMode.NOTIFY_ON_SCROLL, PositionListener(this@ObLessonDurationFragment))
	}

	val binding by viewBinding(FragmentObLessonDurationBinding::bind)

	private val viewModel: LessonDurationViewModel by viewModel()

	/**
	 * Seeds the view model with the duration stored on the onboarding user.
	 */
	override fun setSelectedItem(params: OnboardingUser) {
		viewModel.setSelectedDuration(params.lessonDuration)
	}

	/**
	 * Runs 0, then -16 dp converted to px, then back to 0. It is built on the first title change.
	 */
	private val bubbleAnimator by lazy {
		val bubbleOffset = dpToPxFloat(-16f)
		ValueAnimator.ofFloat(0f, bubbleOffset, 0f).apply {
			addUpdateListener(BubbleScaleListener(this@apply, this@ObLessonDurationFragment))
		}
	}

	/**
	 * The snap helper is a field that outlives the view. Clearing its recyclerView and scroll
	 * listener keeps it from holding the destroyed RecyclerView.
	 */
	override fun onDestroyView() {
		binding.rvList.removeOnScrollListener(scrollListener)
		snapHelper.recyclerView?.removeOnScrollListener(snapHelper.mOnScrollListener)
		snapHelper.recyclerView = null
		super.onDestroyView()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		viewModel.analytics.logEvent("ob_lesson_duration_load")

		binding.rvList.onFlingListener = flingListener
		val layoutManager = ItemCountLinearLayoutManager(requireContext(), 6, resources.displayMetrics.widthPixels * 3)
		layoutManager.orientation = RecyclerView.HORIZONTAL
		binding.rvList.layoutManager = layoutManager
		binding.rvList.adapter = adapter

		binding.rvList.configureList()
		// Integer division comes first. A 1080 px wide screen gives 1080/7 = 154, times 3 = 462
		// px, passed as the last two spacing values.
		val px: Int = resources.displayMetrics.run { widthPixels / 7 * 3 }
		binding.rvList.addItemDecoration(SpacingItemDecoration(
			0,
			0,
			px,
			px
		))
		// The snap helper is attached before scrollListener, which reports positions through it.
		snapHelper.attachToRecyclerView(binding.rvList)
		binding.rvList.addOnScrollListener(scrollListener)

		binding.btnContinue.setOnClickListener {
			viewModel.analytics.logEvent(
				"ob_lesson_duration_click",
				mapOf("lesson_duration" to viewModel.selectedDuration?.seconds)
			)
			moveNext()
		}

		viewModel.items.observe(viewLifecycleOwner, Observer { items ->
			val selectedItem = items.firstOrNull { it.selected }
			// The callback runs after the list is applied. doOnPreDraw waits for layout so the
			// target position can be found. The flag is set only when an item is selected, so a
			// list with no selection leaves the first scroll for a later emission.
			adapter.submitList(items) {
				// The preselected item is scrolled to only once, after the list is laid out
				if (!initialScrollDone) {
					if (selectedItem != null) {
						val index = items.indexOf(selectedItem)
						binding.rvList.doOnPreDraw {
							snapHelper.scrollToPosition(index, false)
						}
						initialScrollDone = true
					}
				}
			}

			binding.btnContinue.isEnabled = selectedItem != null

			if (selectedItem != null) {
				val selectedValue = selectedItem.value
				val durationText = resources.getQuantityString(
					R.plurals.minutes,
					selectedValue.toMinutes().toInt(),
					resources.getString(R.string.common_number, selectedValue.toMinutes().toInt())
				)
				// 15 minutes gives the "ok" texts with the duration, 30 gives "good", and 45 gives
				// "best". Negative values also fall to else.
				val (choiceTitle, choiceMessage) = when(selectedValue.toMinutes()) {
					in 0L..20L ->  getString(R.string.lesson_duration_ok_choice_title) to
						getString(R.string.lesson_duration_ok_choice_message, durationText)

					in 21L..40L ->  getString(R.string.good_choice_title) to
						getString(R.string.lesson_duration_good_choice_message)

					else ->  getString(R.string.lesson_duration_best_choice_title) to
						getString(R.string.lesson_duration_best_choice_message, durationText)
				}

				binding.run {
					tvChoiceText.text = choiceMessage
					// The bubble animates only when the range changes. Moving within one range
					// updates only the message, and a running animation is not restarted.
					if (tvChoiceTitle.text != choiceTitle) {
						tvChoiceTitle.text = choiceTitle
						if(!bubbleAnimator.isRunning) bubbleAnimator.start()
					}
				}
			}
		})
	}

	override fun applyInsets(left: Int, top: Int, right: Int, bottom: Int) {
		binding.run {
			// The bottom inset is added only when it is positive. The top inset is always added to
			// the title's 16 dp.
			if(bottom > 0) btnContinue.updateMargins(bottom = dpToPx(12) + bottom)
			tvTitle.updateMargins(top = dpToPx(16) + top)
		}
	}
}
