/*
 * Runs a story exercise: story lines appear in a bottom-anchored list, and a multiple-choice
 * question is shown for the current line. On first creation, the lesson content fills a queue in
 * StoryViewModel. From then on, its storyLines, currentLine and endOfStory LiveData drive the
 * list, the option views and the closing screen. Taps on options go through handleOptionClick,
 * which shows feedback, records the answer with the lesson view model and calls advance. The queue
 * is saved in onPause, and speech events are started in onStart and stopped in onStop with the
 * same listener and scope tag.
 */
package learn.english.lango.presentation.courses.lesson.story

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.ViewCompat
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import by.kirich1409.viewbindingdelegate.viewBinding
import kotlinx.coroutines.launch
import learn.english.lango.R
import learn.english.lango.databinding.FragmentStoryBinding
import learn.english.lango.domain.model.userstory.StoryContent
import learn.english.lango.presentation.base.BaseExerciseFragment
import learn.english.lango.presentation.courses.lesson.ExerciseArgs as StoryFragmentArgs
import app.story.StoryAdapter
import com.google.android.material.transition.MaterialFadeThrough
import learn.english.lango.presentation.courses.lesson.speech.SpeechEvent
import learn.english.lango.presentation.courses.lesson.story.model.StoryItem
import learn.english.lango.utils.extensions.dp
import learn.english.lango.utils.widgets.TextCellView
import learn.english.lango.utils.widgets.TextCellView.State
import org.koin.androidx.viewmodel.ext.android.stateViewModel

class StoryFragment : BaseExerciseFragment(R.layout.fragment_story) {

    private val binding by viewBinding(FragmentStoryBinding::bind)

    private val storyViewModel by stateViewModel<StoryViewModel>()
    /**
     * Shuffled option texts for the current question, in the same order as optionViews, so
     * options.indexOf(text) finds the matching view.
     */
    private var options = listOf<String>()
    private var optionViews = listOf<TextCellView>()
    /**
     * Text of the current line; a tap is judged correct only when its option text equals this
     * string exactly.
     */
    private var correctAnswer = ""

    /**
     * Built on the first bubble tap. The translation observer is attached to the view lifecycle at
     * that moment, and with focusable plus outside-touchable, a tap outside the popup dismisses
     * it.
     */
    private val translationPopup by lazy {
        val itemView = LayoutInflater.from(requireContext())
            .inflate(R.layout.view_story_phase_translation, null)

        storyViewModel.translationReady.observe(viewLifecycleOwner, ViewObserver(itemView))
        PopupWindow(itemView, WRAP_CONTENT, WRAP_CONTENT).apply {
            setOnDismissListener(PopupDismissListener(this@StoryFragment))
            isOutsideTouchable = true
            isFocusable = true
            setBackgroundDrawable(ColorDrawable(0))
        }
    }

    /**
     * Bubble taps open the translation for a line, and speak taps play the line aloud; both are
     * logged through the lesson view model first.
     */
    private val adapter = StoryAdapter(
        object : StoryAdapter.StoryClickListener {

            override fun onBubbleClick(item: StoryItem, anchorView: View) {
                // A second bubble tap is ignored while the popup is open or when its line is
                // already selected. The line is highlighted first, then the popup drops 16dp up
                // from the anchor's bottom edge.
                if (translationPopup.isShowing) return
                if (storyViewModel.selectedLineId == item.storyLine.id) return

                lessonViewModel.logAction("action" to "translate")
                storyViewModel.highlightLine(item.storyLine)
                translationPopup.showAsDropDown(anchorView, 0, (-16).dp)
            }

            override fun onSpeakClick(item: StoryItem) {
                // Ignore taps while a line is selected
                if (storyViewModel.selectedLineId != null) return

                lessonViewModel.logAction("action" to "voice-over")
                storyViewModel.playLine(item.storyLine)
            }
        }
    )

    /**
     * Item count at the last submitted list, so the list only scrolls when items were added or
     * removed, not when existing items change.
     */
    private var lastCount = 0
    /**
     * Set as soon as an option is tapped and cleared when a new question arrives; while set,
     * option clicks and back presses do nothing.
     */
    private var answered = false

    private var stepIndex = 0
    private val exerciseId by lazy {
        StoryFragmentArgs.fromBundle(requireArguments()).exerciseId
    }

    /**
     * Each option is 64dp tall with a 12dp bottom margin, shows at most two ellipsized lines, gets
     * a fresh view id, and is appended to quizOptions.
     */
    private fun createOption(optionText: String): TextCellView {
        val optionView = TextCellView(requireContext()).apply {
            text = optionText
            textView.maxLines = 2
            textView.ellipsize = TextUtils.TruncateAt.END
            animDuration = 300
            layoutParams = LinearLayout.LayoutParams(
                MATCH_PARENT,
                optionHeight
            ).apply {
                bottomMargin = 12.dp
            }
            setListener {
                if (answered.not()) handleOptionClick(optionText)
            }
            id = ViewCompat.generateViewId()
        }
        binding.quizOptions.addView(optionView)
        return optionView
    }

    /**
     * Correct path: the right option turns CORRECT, then after 575 ms the answer is recorded and
     * the story advances. Wrong path: the tapped option shows ERROR for 2300 ms plus a 150 ms
     * pause before that, so about 3025 ms pass before advance.
     */
    private fun handleOptionClick(option: String) = lifecycleScope.launch {
        val result: String
        answered = true
        if (option != correctAnswer) {
            result = "wrong"
            lessonViewModel.answerFeedback.showWrong()
            highlightWrongAnswer(option)
        } else {
            result = "correct"
            lessonViewModel.answerFeedback.showCorrect()
        }
        lessonViewModel.logEvent("fr_exs_stry_answer_click", "answer" to result)

        optionViews[options.indexOf(correctAnswer)].setState(State.CORRECT)
        kotlinx.coroutines.delay(575)

        val isSuccess = option == correctAnswer
        // The answer id combines the exercise id with the current step
        lessonViewModel.recordAnswer(id = exerciseId * (-10_000) + stepIndex, isSuccess)
        storyViewModel.advance()
    }

    /**
     * Suspends the caller, so the correct option is only marked after the wrong one has returned
     * to IDLE.
     */
    private suspend fun highlightWrongAnswer(
        option: String
    ) {
        val optionView = optionViews[options.indexOf(option)]
        optionView.setState(State.ERROR)

        kotlinx.coroutines.delay(2_300)
        optionView.setState(State.IDLE)

        kotlinx.coroutines.delay(150)
    }

    fun onTranslationDismissed() = storyViewModel.clearSelection()

    override fun onPause() {
        super.onPause()

        // Saves the current items in the queue that have yet to be added to the items
        storyViewModel.savedState["story_queue"] = storyViewModel.pendingLines
    }

    override fun onStart() {
        super.onStart()
        lessonViewModel.speechEvents.value =
            SpeechEvent.Start(storyViewModel.speechListener, "StoryScope")
    }

    override fun onStop() {
        super.onStop()
        lessonViewModel.speechEvents.value =
            SpeechEvent.Stop(storyViewModel.speechListener, "StoryScope")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The content must be StoryContent with this fragment's exercise id. Lines are sorted into
        // the queue, and only the first one is taken out and shown; poll gives null on an empty
        // queue, so nothing is added then.
        lessonViewModel.lessonState.observe(viewLifecycleOwner) { lessonState ->
            // When the fragment is created for the first time.
            if (savedInstanceState != null ||
                lessonState !is StoryContent ||
                lessonState.id != exerciseId
            ) { return@observe }

            storyViewModel.pendingLines.addAll(
                lessonState.lines.sortedWith(StoryOrder())
            )
            storyViewModel.pendingLines.poll()?.let {
                storyViewModel.addItems(listOf(StoryItem(it)))
            }
        }

        storyViewModel.storyLines.observe(viewLifecycleOwner) { list ->
            adapter.submitList(list) {
                // With the reversed layout, position 0 sits at the bottom, so the scroll is posted
                // to run after the list update has been laid out.
                if (list.size != lastCount) {
                    val scroller = StoryScroller(this, requireContext()).also {
                        it.targetPosition = 0
                    }
                    binding.storyRecycler.post(ScrollRunnable(scroller, this))
                }
                lastCount = list.size
            }
        }

        // Show the end-of-story screen once the story is over
        storyViewModel.endOfStory.observe(viewLifecycleOwner) {
            if (!it) return@observe

            val endOfStoryRoot = binding.endOfStoryView.root
            // The pre-draw listener runs once, on the next draw of the end view. The transition is
            // begun before the visibility changes so that those changes are animated.
            OneShotPreDrawListener.add(endOfStoryRoot, StoryPreDraw(endOfStoryRoot, this))

            TransitionManager.beginDelayedTransition(requireView() as ViewGroup, MaterialFadeThrough())

            binding.quizOptions.isInvisible = true
            binding.endOfStoryView.root.isVisible = true
        }

        storyViewModel.speechTask.observe(viewLifecycleOwner) { task ->
            lessonViewModel.speechEvents.value = task
        }

        storyViewModel.currentLine.observe(viewLifecycleOwner) { currentLine ->
            binding.quizProgressBar.isGone = true

            // Views from index 1 on are removed, so only the first child survives. This also drops
            // the three placeholder options, since LiveData delivers only after the view lifecycle
            // has started.
            correctAnswer = currentLine.line
            options = (currentLine
                .incorrectLines + correctAnswer).shuffled()
            binding.quizOptions
                .removeViews(1, binding.quizOptions.childCount - 1)

            answered = false

            optionViews = options.map { option ->
                createOption(option)
            }

            binding.quizOptionsTitle.text = currentLine.task

            // The current line's id becomes the step part of the recorded answer id.
            stepIndex = currentLine.id
        }

        with(binding.storyRecycler) {
            // The third argument reverses the layout, so items stack from the bottom edge upward.
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, true)
            adapter = this@StoryFragment.adapter

            addItemDecoration(StoryItemDecoration(this@StoryFragment))
        }

        // Three invisible empty options (0..2) hold the space of the option area until the first
        // question replaces them.
        for (x in 0..2) createOption("").apply {
            isInvisible = true
        }

        binding.endOfStoryView.btnContinue.setOnClickListener {
            lessonViewModel.logAction("action" to "continue")
            lessonViewModel.next()
        }
    }

    /**
     * The top inset goes to the story list and the bottom inset to the options. The end screen
     * also gets space_regular on top of the bottom inset.
     */
    override fun applyInsets(left: Int, top: Int, right: Int, bottom: Int) {

        with(binding) {
            storyRecycler.updatePadding(top = top)
            quizOptions.updatePadding(
                bottom = bottom
            )

            endOfStoryView.root.updatePadding(
                bottom = bottom + resources.getDimensionPixelSize(R.dimen.space_regular)
            )
        }
    }

    /**
     * When the end screen is showing, Back moves on to the next exercise, just like the Continue
     * button.
     */
    override fun onBackPressed() {
        if (binding.endOfStoryView.root.isVisible) {
            lessonViewModel.next()
            return
        }
        // An unanswered step is completed as if the correct option had been chosen; before the
        // first question there is none.
        if (answered || options.isEmpty()) return
        handleOptionClick(correctAnswer)
    }

    companion object {
        private val optionHeight = 64.dp
    }
}
