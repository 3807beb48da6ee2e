/*
 * Runs a phrase review exercise as a swipeable card stack. When the lesson state is a
 * PhraseReviewState, the phrases go into the adapter, and the phrase count is stored for the swipe
 * listener. Each card that comes to the top fades in its description and is spoken aloud. When the
 * last card of a round appears, the continue button slides in, and that button logs an event and
 * moves the lesson on. onViewCreated must assign the layout manager before the state observer in
 * onActivityCreated can change its swipe mode.
 */
package learn.english.lango.presentation.courses.lesson.phrasereview

import android.os.Bundle
import android.transition.Slide
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import by.kirich1409.viewbindingdelegate.viewBinding
import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import com.yuyakaido.android.cardstackview.Direction
import com.yuyakaido.android.cardstackview.StackFrom
import com.yuyakaido.android.cardstackview.SwipeableMethod
import learn.english.lango.utils.extensions.beginDelayedTransition
import com.yuyakaido.android.cardstackview.CardStackListener
import learn.english.lango.presentation.base.viewModel
import learn.english.lango.utils.extensions.dpToPx
import learn.english.lango.utils.extensions.updateMargins
import learn.english.lango.R
import learn.english.lango.databinding.FragmentPhraseReviewBinding
import learn.english.lango.domain.model.courses.exercises.PhraseReviewState
import learn.english.lango.presentation.base.BaseExerciseFragment

class PhraseReviewFragment : BaseExerciseFragment(R.layout.fragment_phrase_review) {

    private val binding by viewBinding(FragmentPhraseReviewBinding::bind)

    private val adapter = PhraseCardAdapter()
    /**
     * Set from each PhraseReviewState and used by the swipe listener to decide which appearing
     * card is the last one in a round.
     */
    private var phraseCount = 0
    /**
     * Assigned in onViewCreated and later changed by the state observer when there are too few
     * phrases to swipe.
     */
    private lateinit var layoutManager: CardStackLayoutManager

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shows up to three cards stacked from the top, with small offsets between them, and
        // allows manual swipes in any direction.
        layoutManager = CardStackLayoutManager(context, cardSwipeListener).apply {
            setStackFrom(StackFrom.Top)
            setVisibleCount(3)
            setMaxDegree(1.0f)
            setTranslationInterval(8.0f)
            setScaleInterval(0.9f)
            setDirections(Direction.FREEDOM)
            setSwipeableMethod(SwipeableMethod.Manual)
        }
        binding.cardsPhrases.run {
            layoutManager = this@PhraseReviewFragment.layoutManager
            // With no item animator, changes to the adapter's data are not animated by the
            // RecyclerView.
            itemAnimator = null
            adapter = this@PhraseReviewFragment.adapter
        }
        // Tapping a card speaks that phrase again, using the same source tag as the automatic
        // playback on appear.
        adapter.onPhraseClick = { phrase -> viewModel.speak(phrase.id, "phrases_review") }
        with(binding) {
            btnContinue.setOnClickListener {
                viewModel.logEvent("action" to "continue")
                viewModel.continueLesson()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel.lessonState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is PhraseReviewState -> {
                    // Store the count before filling the adapter, because the appear callback
                    // divides by it.
                    phraseCount = state.phrases.size
                    adapter.setPhrases(state.phrases)
                    // A single card cannot be swiped away
                    if (phraseCount <= 1) {
                        layoutManager.setSwipeableMethod(SwipeableMethod.None)
                    }
                }
            }
        }
    }

    override fun applyInsets(left: Int, top: Int, right: Int, bottom: Int) {
        // Add 12dp of spacing on top of the system insets, and move the continue button only when
        // there is a bottom inset.
        binding.tvPhraseDescription.updateMargins(top = top + 12.dpToPx())
        if (bottom > 0) {
            binding.btnContinue.updateMargins(bottom = bottom + 12.dpToPx())
        }
    }

    private val cardSwipeListener = object : CardStackListener {
        override fun onCardAppeared(view: View, position: Int) {
            // The continue button slides in once the last card of a round is reached
            if (position % phraseCount + 1 == phraseCount) {
                binding.run {
                    clPhraseReviewRoot.beginDelayedTransition(
                        transition = Slide(Gravity.BOTTOM).addTarget(btnContinue),
                    )
                    btnContinue.visibility = View.VISIBLE
                }
            }
            // The phrase is read before the animation starts, so the end action sets the text of
            // this card even if another card appears first.
            val phrase = adapter.getPhrase(position)
            binding.run {
                // Fade the old description out over 250 ms, swap in the new text, then fade it
                // back in over 250 ms.
                tvPhraseDescription.animate()
                    .alpha(0f)
                    .setDuration(250L)
                    .setInterpolator(LinearInterpolator())
                    .withEndAction {
                        tvPhraseDescription.text = phrase.description
                        tvPhraseDescription.animate().alpha(1f).setDuration(250L).start()
                    }
                    .start()
            }
            viewModel.speak(adapter.getPhrase(position).id, "phrases_review")
        }
    }

}
