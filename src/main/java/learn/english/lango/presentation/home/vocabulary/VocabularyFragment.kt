/*
 * Shows the user's vocabulary list under a swipeable stack of word-of-the-day cards, with learn
 * and revise buttons that carry count badges. The fragment shares its view model with the parent
 * fragment. It passes the view model taps from both adapters, throttled over time, along with the
 * status chosen in the options dialog. It then renders the view model's three LiveData streams.
 * The wordsOfTheDay observer reads wodLayoutManager, which is only assigned near the end of
 * onViewCreated; this works because viewLifecycleOwner observers receive values only once the view
 * lifecycle is started, which is after onViewCreated returns.
 */
package learn.english.lango.presentation.home.vocabulary

import android.annotation.SuppressLint
import android.os.Bundle
import android.transition.Fade
import android.transition.Transition
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.doOnPreDraw
import androidx.core.view.get
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import com.yuyakaido.android.cardstackview.CardStackListener
import com.yuyakaido.android.cardstackview.Direction
import com.yuyakaido.android.cardstackview.RewindAnimationSetting
import com.yuyakaido.android.cardstackview.StackFrom
import com.yuyakaido.android.cardstackview.SwipeAnimationSetting
import com.yuyakaido.android.cardstackview.SwipeableMethod
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.sample
import learn.english.lango.R
import learn.english.lango.databinding.FragmentVocabularyBinding
import learn.english.lango.domain.model.TrainingType
import learn.english.lango.domain.model.WordOfTheDay
import learn.english.lango.domain.model.vocabulary.VocabularyItem
import learn.english.lango.domain.model.vocabulary.VocabularyStatus
import learn.english.lango.presentation.base.BaseFragment
import app.vocabulary.dialog.WordOptionsDialog
import learn.english.lango.presentation.home.training.navigation.StartTrainingDirection
import app.vocabulary.ui.WordOfTheDayAdapter
import learn.english.lango.presentation.home.vocabulary.adapter.WordsAdapter
import learn.english.lango.presentation.home.vocabulary.model.TrainingState
import learn.english.lango.utils.SpeechManager
import learn.english.lango.utils.extensions.clicks
import learn.english.lango.utils.extensions.applyDefaults
import learn.english.lango.utils.extensions.bindViewModel
import learn.english.lango.utils.extensions.fragmentScope
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.koin.getViewModel

class VocabularyFragment : BaseFragment(R.layout.fragment_vocabulary, true), CardStackListener {

    val binding by viewBinding { fragment: Fragment ->
        FragmentVocabularyBinding.bind(fragment.requireView())
    }

    // Shared with the parent fragment's view model store
    val viewModel: VocabularyViewModel by lazy {
        // Resolved lazily, so requireParentFragment runs on first access, which must happen while
        // the fragment is attached. Because the parent's store is used, the parent and this
        // fragment get the same VocabularyViewModel instance for as long as the parent lives.
        getKoin().getViewModel(
            ViewModelParameter(
                clazz = VocabularyViewModel::class,
                viewModelStore = requireParentFragment().viewModelStore
            )
        )
    }
    val speechManager: SpeechManager by inject()
    val wordsAdapter = WordsAdapter()
    val cardAdapter = WordOfTheDayAdapter()
    /**
     * Assigned in onViewCreated. Any read before that throws UninitializedPropertyAccessException.
     */
    lateinit var wodLayoutManager: CardStackLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        speechManager.observeLifecycle(lifecycle)
        // The card adapter is registered under the words of the day's tag so it receives speech events.
        speechManager.addListener(listener = cardAdapter, speechScope = VocabularyViewModel.WORDS_OF_THE_DAY)
        // Registered in onCreate rather than with the view, so a dialog result is still received
        // after the view is recreated. Both bundle entries are required: a missing item fails the
        // !! and a missing status fails the non-null cast. Either failure throws instead of
        // skipping the update.
        setFragmentResultListener(WordOptionsDialog.RESULT_KEY) { _, bundle ->
            val item = bundle.getParcelable<VocabularyItem>(WordOptionsDialog.RESULT_ARG_VOCABULARY_ITEM)!!
            val option = bundle.getSerializable(WordOptionsDialog.RESULT_ARG_VOCABULARY_ITEM_NEW_STATUS) as VocabularyStatus

            // The update goes through the view model's execute wrapper, and the analytics event
            // records the word text and the status's action title.
            viewModel.execute { viewModel.updateVocabularyEntry(item, option) }
            viewModel.analytics.logEvent(
                "t_vocab_word_action",
                mapOf("title" to item.text, "action" to option.actionAnalyticsTitle)
            )
        }
    }

    override fun onPause() {
        super.onPause()
        viewModel.pauseListener.onPause()
    }

    @SuppressLint("RestrictedApi")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViewModel(viewModel)

        // debounce waits for 300 ms without a tap, so a quick burst of word taps reaches
        // onWordClick only once, as the last tap. Collection is bound to the view lifecycle and
        // stops when the view is destroyed.
        wordsAdapter.actions.consumeAsFlow()
            .debounce(300L)
            .onEach { viewModel.onWordClick(it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // sample forwards at most the latest status once per 100 ms window and drops the ones in
        // between. Unlike debounce, it keeps emitting during continuous activity instead of
        // waiting for a pause.
        cardAdapter.actions.consumeAsFlow()
            .sample(100L)
            .onEach { viewModel.onWordOfTheDayStatus(it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.vocabularyItems.observe(viewLifecycleOwner) { items: List<VocabularyItem> ->
            binding.groupEmptyState.isVisible = items.isEmpty()
            binding.groupContent.isVisible = items.isNotEmpty()
            // With no items, the app bar is expanded with animation, so the empty state is not
            // left under a collapsed header.
            if (items.isEmpty()) binding.appBar.setExpanded(true, true)
            wordsAdapter.submitList(items)
        }

        viewModel.wordsOfTheDay.observe(viewLifecycleOwner) { items: List<WordOfTheDay> ->
            wodLayoutManager.setSwipeableMethod(
                if (items.size > 1) SwipeableMethod.Manual else SwipeableMethod.None
            )
            val wordStatuses = items.map { it.word.id to it.status }
            // Only words with a non-null status are kept; for example [(1, null), (2, S)] becomes
            // {2: S}.
            cardAdapter.statuses = wordStatuses.mapNotNull { (id, status) -> status?.let { id to it } }.toMap()
            val oldWords = cardAdapter.currentList.map { it.word.id }
            val newWords = items.map { it.word.id }
            // A resubmit happens when the adapter was empty or when the ids differ in content or
            // order. For example, [1, 2] against [2, 1] resubmits, while [1, 2] against [1, 2]
            // only refreshes the chips of bound holders.
            if (oldWords.isEmpty() || oldWords != newWords) {
                cardAdapter.submitList(items)
            } else {
                // Same cards: only refresh the visible holders instead of resubmitting
                (cardAdapter.recyclerView?.layoutManager as? CardStackLayoutManager)?.let { layoutManager ->
                    val topPosition = layoutManager.topPosition
                    (topPosition..topPosition + layoutManager.cardStackSetting.visibleCount)
                        .mapNotNull { position ->
                            cardAdapter.recyclerView?.findViewHolderForAdapterPosition(position) as? WordOfTheDayAdapter.WordOfTheDayViewHolder
                        }
                        .forEach { holder ->
                            holder.updateChips()
                        }
                }
            }
        }

        viewModel.trainingState.observe(viewLifecycleOwner) { trainingState: TrainingState ->
            binding.btnLearn.isVisible = trainingState.total > 0
            binding.btnRevise.isVisible = trainingState.total > 0

            binding.tvBadgeLearn.isVisible = trainingState.learnBadge > 0
            binding.tvBadgeRevise.isVisible = trainingState.reviseBadge > 0

            // Badges are capped at two digits: 99 shows "99" and 100 shows "99+".
            binding.tvBadgeLearn.text =
                if (trainingState.learnBadge <= 99) "${trainingState.learnBadge}" else "99+"
            binding.tvBadgeRevise.text =
                if (trainingState.reviseBadge <= 99) "${trainingState.reviseBadge}" else "99+"
        }

        // Runs after every observer is registered, so state produced by the init is rendered
        // through them.
        viewModel.execute { viewModel.initVocabularyState() }

        // Runs once before the first draw, and only when the list already has rows. It reads the
        // screen Y of the first row and of the card stack. newTopMargin is contentTop minus
        // (frameHeight − measuredHeight); when the root's two heights are equal, it is simply
        // contentTop, e.g. 800 − (1900 − 1900) = 800. If that is above the card stack's Y, it
        // becomes the top margin. Otherwise, margins change only if the first row reports it can
        // scroll up, and they stay untouched in every other case.
        view.doOnPreDraw {
            if (wordsAdapter.itemCount != 0) {
                val content = binding.rvWords[0]
                val location = IntArray(2)
                content.getLocationOnScreen(location)
                val contentTop = location[1]
                val height = it.measuredHeight
                val frameHeight = it.height

                val titleLocation = IntArray(2)
                binding.cardStackView.getLocationOnScreen(titleLocation)
                val titleY = titleLocation[1]

                val newTopMargin = (contentTop - (frameHeight - height))
                binding.rvWords.updateLayoutParams<ConstraintLayout.LayoutParams> {
                    when {
                        newTopMargin < titleY -> {
                            topMargin = newTopMargin
                        }
                        content.canScrollVertically(-1) -> {
                            topMargin = titleY - content.top
                            bottomMargin = contentTop - height
                        }
                    }
                }
            }
        }

        // The fragment itself is passed as the CardStackListener. Two cards show, stacked from the
        // bottom. Only horizontal drags are allowed, and vertical scrolling is disabled. A swipe
        // started by code exits to the right over 500 ms with acceleration, and a rewind comes
        // back from the bottom over 500 ms with deceleration.
        wodLayoutManager = CardStackLayoutManager(
            context,
            this
        ).apply {
            setStackFrom(StackFrom.Bottom)
            setVisibleCount(2)
            setDirections(Direction.HORIZONTAL)
            setCanScrollVertical(false)
            setSwipeableMethod(SwipeableMethod.Manual)
            setSwipeAnimationSetting(
                SwipeAnimationSetting.Builder()
                    .setDirection(Direction.Right)
                    .setDuration(500)
                    .setInterpolator(AccelerateInterpolator())
                    .build()
            )
            setRewindAnimationSetting(
                RewindAnimationSetting.Builder()
                    .setDirection(Direction.Bottom)
                    .setDuration(500)
                    .setInterpolator(DecelerateInterpolator())
                    .build()
            )
        }

        binding.cardStackView.apply {
            layoutManager = wodLayoutManager
            itemAnimator = null
            adapter = cardAdapter
        }

        binding.rvWords.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = wordsAdapter
            // applyDefaults comes from the project's extensions, and a vertical divider is drawn
            // between rows.
            applyDefaults()
            addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        }

        clicks(binding.btnLearn, binding.btnRevise)
            // don't allow to click too often
            .debounce(500L)
            .onEach { clickedView ->
                when (clickedView.id) {
                    // The clicked view's id selects the training type passed to
                    // StartTrainingDirection.
                    R.id.btnLearn -> router.navigate(StartTrainingDirection(TrainingType.LEARN))
                    R.id.btnRevise -> router.navigate(StartTrainingDirection(TrainingType.REVISE))
                }
            }
            .launchIn(fragmentScope())
    }

    override fun getScreenEnterTransition(): Transition = Fade()
    override fun getScreenExitTransition(): Transition = Fade()

    override fun applyInsets(left: Int, top: Int, right: Int, bottom: Int) {
        // The top inset is used twice: plus regular spacing as the stack's top padding, and alone
        // as its bottom padding. The bottom inset is not read here.
        binding.cardStackView.updatePadding(
            top = top + resources.getDimensionPixelSize(R.dimen.space_regular),
            bottom = top
        )
        binding.secretToolbar.updateLayoutParams {
            // The secret toolbar's height tracks the top inset exactly.
            this.height = top
        }
        // Uses the buttons container's measured height at the time insets arrive; before that
        // container is measured, this is 0.
        binding.rvWords.updatePadding(
            bottom = binding.clButtons.measuredHeight
        )
    }

    /**
     * Dragging, swiping, rewinding, cancelling and appearing are ignored; only onCardDisappeared
     * acts.
     */
    override fun onCardDragging(direction: Direction, ratio: Float) {}

    override fun onCardSwiped(direction: Direction) {}

    override fun onCardRewound() {}

    override fun onCardCanceled() {}

    override fun onCardAppeared(view: View, position: Int) {}

    /**
     * Logs the word at the disappearing position as a "swipe" event. It then marks the next
     * position as changed with a null payload. The isComputingLayout guard is needed because
     * notifying a RecyclerView during layout throws IllegalStateException; in that case the
     * refresh is skipped.
     */
    override fun onCardDisappeared(view: View, position: Int) {
        viewModel.logSwipeEvent(
            cardAdapter.getWordAt(position).word,
            "swipe"
        )
        if (!binding.cardStackView.isComputingLayout) {
            cardAdapter.notifyItemRangeChanged(position + 1, 1, null)
        }
    }
}
