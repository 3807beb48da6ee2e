/*
 * Shows one onboarding grammar-test question and its three answer options. The screen found at
 * this fragment's position selects the question text, the option strings and the analytics event
 * name. Text regions marked with an "underline" annotation get a gradient span, and the content is
 * bound to the views in onViewCreated. Option taps go into a shared flow, and a 500 ms debounce
 * lets only the last of a quick burst reach animateOptionSelection. highlightCorrectOption reads
 * the saved answer index for this screen and marks that option.
 */
package learn.english.lango.presentation.onboarding.grammar_test

import android.os.Bundle
import android.text.Annotation
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import androidx.lifecycle.lifecycleScope
import core.common.analytics.Analytics
import app.core.ui.spans.GradientTextSpan
import by.kirich1409.viewbindingdelegate.viewBinding
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import learn.english.lango.R
import learn.english.lango.databinding.FragmentObGrammarTestQuestionBinding
import learn.english.lango.domain.model.ObScreen
import learn.english.lango.domain.model.onboarding.OnboardingUser
import learn.english.lango.presentation.base.BaseFragment
import learn.english.lango.presentation.onboarding.grammar_test.model.QuestionContent
import learn.english.lango.utils.extensions.dp
import learn.english.lango.utils.extensions.dpInt
import learn.english.lango.utils.extensions.setMargins
import learn.english.lango.utils.extensions.themeColor
import learn.english.lango.utils.widgets.TextCellView
import org.koin.android.ext.android.inject

class ObGrammarTestQuestionFragment :
    BaseFragment(R.layout.fragment_ob_grammar_test_question) {
    private val binding: FragmentObGrammarTestQuestionBinding by viewBinding(
        FragmentObGrammarTestQuestionBinding::bind
    )

    private val analytics: Analytics by inject()
    /**
     * Resolved on first access and cached, so it relies on onboardingViewModel and
     * screenPosition() already being usable when content or highlightCorrectOption first reads it.
     */
    private val screen: ObScreen by lazy { onboardingViewModel.screenAt(screenPosition()).screen }

    /**
     * Empty until onViewCreated fills it. A highlightCorrectOption call before then finds no view
     * at the index and does nothing.
     */
    private var optionViews: List<TextCellView> = listOf()

    /**
     * Built once per fragment instance on first read. requireContext means that read must happen
     * while the fragment is attached. Every when below throws IllegalArgumentException for any
     * screen outside GRAMMAR_Q1..Q10.
     */
    private val content: QuestionContent by lazy {
        val context = requireContext()

        val questionRes = when(screen) {
            ObScreen.GRAMMAR_Q1 -> R.string.grammar_q1_question
            ObScreen.GRAMMAR_Q2 -> R.string.grammar_q2_question
            ObScreen.GRAMMAR_Q3 -> R.string.grammar_q3_question
            ObScreen.GRAMMAR_Q4 -> R.string.grammar_q4_question
            ObScreen.GRAMMAR_Q5 -> R.string.grammar_q5_question
            ObScreen.GRAMMAR_Q6 -> R.string.grammar_q6_question
            ObScreen.GRAMMAR_Q7 -> R.string.grammar_q7_question
            ObScreen.GRAMMAR_Q8 -> R.string.grammar_q8_question
            ObScreen.GRAMMAR_Q9 -> R.string.grammar_q9_question
            ObScreen.GRAMMAR_Q10 -> R.string.grammar_q10_question
            else -> throw IllegalArgumentException("Unsupported ObScreen")
        }
        val questionText = context.getText(questionRes)
        val linkColor = context.themeColor(android.R.attr.textColorLink)
        val underlineThickness = dp(3f)

        // Underlines the parts marked with an "underline" annotation in the string resource
        val spanned = questionText as Spanned
        val annotations = spanned.getSpans(0, spanned.length, Annotation::class.java)
        // The builder copies the text with the same offsets, so span positions taken from the
        // original spanned stay valid on the copy, and the original is left unchanged.
        val questionUnderlined = SpannableStringBuilder(spanned)
        // Only the "underline" annotation key gets a span; other annotation keys are ignored. Each
        // annotated range gets its own GradientTextSpan, so two marked words get two separate
        // spans.
        annotations.filter { it.key == "underline" }.forEach { annotation ->
            questionUnderlined.setSpan(
                GradientTextSpan(linkColor, underlineThickness, 1f, false),
                spanned.getSpanStart(annotation),
                spanned.getSpanEnd(annotation),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        val optionsRes = when(screen) {
            ObScreen.GRAMMAR_Q1 -> listOf(R.string.grammar_q1_o1, R.string.grammar_q1_o2, R.string.grammar_q1_o3,)
            ObScreen.GRAMMAR_Q2 -> listOf(R.string.grammar_q2_o1, R.string.grammar_q2_o2, R.string.grammar_q2_o3,)
            ObScreen.GRAMMAR_Q3 -> listOf(R.string.grammar_q3_o1, R.string.grammar_q3_o2, R.string.grammar_q3_o3,)
            ObScreen.GRAMMAR_Q4 -> listOf(R.string.grammar_q4_o1, R.string.grammar_q4_o2, R.string.grammar_q4_o3,)
            ObScreen.GRAMMAR_Q5 -> listOf(R.string.grammar_q5_o1, R.string.grammar_q5_o2, R.string.grammar_q5_o3,)
            ObScreen.GRAMMAR_Q6 -> listOf(R.string.grammar_q6_o1, R.string.grammar_q6_o2, R.string.grammar_q6_o3,)
            ObScreen.GRAMMAR_Q7 -> listOf(R.string.grammar_q7_o1, R.string.grammar_q7_o2, R.string.grammar_q7_o3,)
            ObScreen.GRAMMAR_Q8 -> listOf(R.string.grammar_q8_o1, R.string.grammar_q8_o2, R.string.grammar_q8_o3,)
            ObScreen.GRAMMAR_Q9 -> listOf(R.string.grammar_q9_o1, R.string.grammar_q9_o2, R.string.grammar_q9_o3,)
            ObScreen.GRAMMAR_Q10 -> listOf(R.string.grammar_q10_o1, R.string.grammar_q10_o2, R.string.grammar_q10_o3,)
            else -> throw IllegalArgumentException("Unsupported ObScreen")
        }
        // getString returns plain strings, so any markup in the option resources is dropped.
        val optionsLocalized = optionsRes.map(context::getString)

        val clickEvent = when(screen) {
            ObScreen.GRAMMAR_Q1 -> "ob_grammar_q1_click"
            ObScreen.GRAMMAR_Q2 -> "ob_grammar_q2_click"
            ObScreen.GRAMMAR_Q3 -> "ob_grammar_q3_click"
            ObScreen.GRAMMAR_Q4 -> "ob_grammar_q4_click"
            ObScreen.GRAMMAR_Q5 -> "ob_grammar_q5_click"
            ObScreen.GRAMMAR_Q6 -> "ob_grammar_q6_click"
            ObScreen.GRAMMAR_Q7 -> "ob_grammar_q7_click"
            ObScreen.GRAMMAR_Q8 -> "ob_grammar_q8_click"
            ObScreen.GRAMMAR_Q9 -> "ob_grammar_q9_click"
            ObScreen.GRAMMAR_Q10 -> "ob_grammar_q10_click"
            else -> throw IllegalArgumentException("Unsupported ObScreen")
        }

        QuestionContent(
            question = SpannableString.valueOf(questionUnderlined),
            options = optionsLocalized,
            analyticsClickEvent = clickEvent
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This order maps views to indices: option1 is 0, option2 is 1 and option3 is 2. The same
        // indices go to selectionChannel and are compared with the saved answer index.
        optionViews = listOf(binding.option1, binding.option2, binding.option3)
        with(binding) {
            tvTask.text = content.question

            optionViews.forEachIndexed { index, textCellView ->
                textCellView.setClickableInEachState(true)
                // Guards against fewer options than views by showing a blank cell. Every listed
                // screen supplies exactly three options.
                val optionText = content.options.getOrNull(index) ?: ""
                textCellView.text = optionText
                textCellView.setListener {
                    // tryEmit never suspends inside the click callback. Whether the value is kept
                    // depends on the flow's buffer and on whether a collector is active.
                    selectionChannel.tryEmit(index)
                }
            }
        }

        // Only a value followed by 500 ms of quiet passes. For example, taps on index 0 and then
        // index 2, 300 ms apart, yield only 2.
        selectionChannel
            .debounce(500L)
            .onEach {
                // The animation runs in its own coroutine in the fragment's lifecycleScope,
                // outside the view-scoped collector below.
                lifecycleScope.launch {
                    animateOptionSelection(this@ObGrammarTestQuestionFragment, it)
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Marks the option saved for this screen in [params] as correct.
     */
    override fun highlightCorrectOption(params: OnboardingUser) {
        // Answers are keyed by the screen's identifier. With no saved answer, nothing is
        // highlighted.
        val userSelectionIndex = params.grammarTestAnswers[screen.identifier] ?: return
        optionViews.getOrNull(userSelectionIndex)?.setState(TextCellView.State.CORRECT, false)
    }

    /**
     * Initialised when the fragment is constructed, before onViewCreated uses it. A buffer of one
     * lets tryEmit hold a value while the collector is busy.
     */
    private val selectionChannel = MutableSharedFlow<Int>(extraBufferCapacity = 1)

    override fun applyWindowInsets(left: Int, top: Int, right: Int, bottom: Int) {
        with(binding) {
            // The title sits 12 dp below the top inset. For example, with top = 60 px and 12 dp =
            // 36 px, the margin is 96 px.
            binding.tvScreenTitle.setMargins(top = top + 12.dpInt)
            // The bottom margin of the last option is only overridden when there is a bottom
            // inset; otherwise the layout's own margin stays.
            if (bottom > 0) {
                binding.option3.setMargins(bottom = bottom + 12.dpInt)
            }
        }
    }

}
