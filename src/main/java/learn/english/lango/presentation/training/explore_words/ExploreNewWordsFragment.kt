/*
 * Shows a stack of vocabulary cards the user swipes through before training starts. The view
 * model's word list fills the adapter and sets trainingSize, which drives the progress counter and
 * the start button. Each card that appears is spoken, has its example faded in with the word
 * highlighted, and is marked remembered within the first trainingSize cards. Play actions from the
 * adapter are debounced and handed to a collector. The speech listener is bound with the
 * "explore_words" tag in onViewCreated and unbound with the same tag in onDestroyView.
 */
package learn.english.lango.presentation.training.explore_words

import android.os.Bundle
import android.transition.Slide
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import com.yuyakaido.android.cardstackview.CardStackListener
import com.yuyakaido.android.cardstackview.Direction
import com.yuyakaido.android.cardstackview.StackFrom
import com.yuyakaido.android.cardstackview.SwipeableMethod
import app.explore.words.ExploreWordsAdapter
import app.explore.words.FadeInRunnable
import app.explore.words.SpanApplier
import app.explore.words.WordPlayActionsCollector
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import learn.english.lango.R
import learn.english.lango.common.SessionClock
import learn.english.lango.databinding.FragmentExploreNewWordsBinding
import learn.english.lango.domain.model.vocabulary.VocabularyItem
import learn.english.lango.presentation.base.BaseFragment
import learn.english.lango.presentation.training.explore_words.model.TextSide
import learn.english.lango.utils.extensions.beginDelayedTransition
import learn.english.lango.util.ext.currentLocale
import learn.english.lango.util.ext.localizedText
import learn.english.lango.utils.extensions.setMargins
import learn.english.lango.utils.extensions.setPaddings
import learn.english.lango.util.ext.targetText
import learn.english.lango.util.ext.toSpannable
import org.koin.android.ext.android.inject

class ExploreNewWordsFragment : BaseFragment(R.layout.fragment_explore_new_words),
    CardStackListener {

    private val binding by viewBinding(FragmentExploreNewWordsBinding::bind)

    private val clock: SessionClock by inject()

    private val cardAdapter = ExploreWordsAdapter()

    private lateinit var layoutManager: CardStackLayoutManager

    // Number of cards to explore before training; replaced by the size of the loaded list
    private var trainingSize = 5

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The list size becomes trainingSize, so the counter text and the modulo in onCardAppeared
        // follow the loaded list rather than the default of 5.
        viewModel.words.observe(viewLifecycleOwner, Observer { items ->
            trainingSize = items.size
            cardAdapter.submitList(items)
        })
        // On finish, each of the first trainingSize adapter items is marked remembered. Training
        // then starts without the clock's start time, unlike the button path.
        viewModel.finished.observe(viewLifecycleOwner, Observer {
            repeat(trainingSize) { index ->
                viewModel.rememberWord(cardAdapter.getVocabularyItem(index))
            }

            viewModel.startTraining()
        })

        clock.attach(viewLifecycleOwner.lifecycleScope)

        // Cards stack from the top with three visible, and they move freely in any direction.
        // SwipeableMethod.Manual allows only swipes dragged by the user, not programmatic ones.
        layoutManager = CardStackLayoutManager(context, this).apply {
            setStackFrom(StackFrom.Top)
            setVisibleCount(3)
            setSwipeThreshold(1.0F)
            setTranslationInterval(14.0F)
            setScaleInterval(0.9F)
            setDirections(Direction.FREEDOM)
            setSwipeableMethod(SwipeableMethod.Manual)
        }

        binding.cardStackView.run {
            this.layoutManager = this@ExploreNewWordsFragment.layoutManager
            // The RecyclerView item animator is turned off so its default animations don't run
            // alongside the card stack's own movement.
            itemAnimator = null
            adapter = cardAdapter
        }

        // Actions from the adapter channel are debounced by 300 ms, so a burst of taps yields only
        // the last one. Each surviving action goes to a collector bound to this fragment. The job
        // runs in the view lifecycle scope and ends with the view.
        cardAdapter.actions
            .receiveAsFlow()
            .debounce(300L)
            .onEach(WordPlayActionsCollector(this)::collect)
            .launchIn(viewLifecycleOwner.lifecycleScope)

        binding.btnStartTraining.setOnClickListener {
            viewModel.startTraining(clock.startedAt)
        }

        viewModel.bindSpeechListener(cardAdapter, "explore_words")
    }

    override fun onDestroyView() {
        viewModel.unbindSpeechListener(cardAdapter, "explore_words")
        super.onDestroyView()
    }

    /**
     * Only positive insets are applied. The bottom margin is space_large plus the inset, e.g. 24 +
     * 48 = 72 px.
     */
    override fun applyInsets(left: Int, top: Int, right: Int, bottom: Int) = with(binding) {
        if (top > 0) tvRememberTitle.setPaddings(top = top)
        if (bottom > 0) btnStartTraining.setMargins(bottom = resources.getDimensionPixelSize(R.dimen.space_large) + bottom)
    }

    override fun onCardAppeared(view: View, position: Int) {
        val itemPosition = position + 1
        // This wraps the 1-based position into 1..trainingSize. With 5 cards, position 4 gives 5 %
        // 5 = 0, which is tracked as 5, and position 6 gives 7 % 5 = 2.
        val cardPosition = (position + 1) % trainingSize
        viewModel.trackCardAppear(if (cardPosition == 0) trainingSize else cardPosition)

        val item = cardAdapter.getVocabularyItem(position)
        with(binding) {
            viewModel.speak(text = item.word, audioTag = "explore_words")
            fadeInExample(item = item, TextSide.TARGET)

            // Only the first trainingSize cards update the counter (e.g. "3" of "5") and are
            // remembered here.
            if (itemPosition <= trainingSize) {
                tvRememberValue.text =
                    getString(R.string.explore_words_remember_value, itemPosition, trainingSize)
                viewModel.rememberWord(item)
            }

            // The start button slides in from the bottom only when the last counted card appears.
            if (itemPosition == trainingSize) {
                clExploreRoot.beginDelayedTransition(transition = Slide(Gravity.BOTTOM).also { slide ->
                    slide.addTarget(btnStartTraining)
                })
                btnStartTraining.isVisible = true
            }
        }
    }

    override fun onCardSwiped(direction: Direction) = viewModel.trackSwipe("swipe")


    override fun onCardRewound() = Unit

    override fun onCardDragging(direction: Direction, ratio: Float) = Unit

    override fun onCardDisappeared(view: View, position: Int) = Unit

    override fun onCardCanceled() = Unit

    /**
     * The example fades to transparent over 250 ms, and FadeInRunnable then receives
     * onAnimationReady. That lambda picks the target example and word, or the example in the
     * device locale and the translation. It sets the example text with the word highlighted, or
     * null when there are no examples.
     */
    internal fun fadeInExample(item: VocabularyItem, textSide: TextSide) {
        val onAnimationReady = {
            val example = if (textSide == TextSide.TARGET) {
                item.examples?.targetText()
            } else {
                item.examples?.localizedText(requireContext().currentLocale())
            }

            val word = if (textSide == TextSide.TARGET) {
                item.word
            } else {
                item.translation(requireContext())
            }

            binding.tvWordExample.text = example
                ?.toSpannable()
                ?.apply {
                    // indexOf is case-sensitive and finds only the first occurrence. If the word
                    // isn't found, the example is shown without a span.
                    val start = indexOf(word)
                    if (start != -1) SpanApplier.apply(this, start, start + word.length)
                }
        }

        binding.run {
            tvWordExample.animate()
                .alpha(0F)
                .setDuration(250L)
                .setInterpolator(LinearInterpolator())
                .withEndAction(FadeInRunnable(this, this@ExploreNewWordsFragment, onAnimationReady))
                .start()
        }
    }
}
