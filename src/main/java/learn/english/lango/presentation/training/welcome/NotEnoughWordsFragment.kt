/*
 * Shows a notice with the wordsLeft count and its plural word filled into a string resource, then
 * restyles each span annotated highlight. The count is read lazily from navigation arguments. The
 * screen name is tracked on display and again on the OK click, which then asks the view model to
 * open the next screen. A bottom window inset pads the sheet.
 */
package learn.english.lango.presentation.training.welcome

import android.graphics.Typeface
import android.os.Bundle
import android.text.Annotation
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.View
import by.kirich1409.viewbindingdelegate.viewBinding
import common.utils.android.text.ext.getColorFromAttr
import common.utils.android.text.ext.replaceArgument
import learn.english.lango.utils.extensions.dpToPx
import androidx.core.view.updatePadding
import design.kit.text.span.GradientTextSpan
import learn.english.lango.R
import learn.english.lango.databinding.FragmentNotEnoughWordsBinding
import learn.english.lango.presentation.base.BaseFragment

class NotEnoughWordsFragment : BaseFragment(R.layout.fragment_not_enough_words) {
    private val binding: FragmentNotEnoughWordsBinding by viewBinding(NotEnoughWordsBindingFactory())
    private val screenName = "less_5"

    /**
     * Read on first use, so the arguments must already be set by then; requireArguments throws
     * IllegalStateException when the fragment has none.
     */
    private val wordsLeft by lazy {
        val args = NotEnoughWordsFragmentArgs.fromBundle(requireArguments())
        args.wordsLeft
    }

    override fun applyWindowInsets(left: Int, top: Int, right: Int, bottom: Int) {
        with(binding) {
            // Only a positive inset is applied; e.g. a 48px inset with space_regular at 16px gives
            // 64px padding.
            if (bottom > 0) {
                sheet.updatePadding(bottom = resources.getDimensionPixelSize(R.dimen.space_regular) + bottom)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel().trackScreen(screenName)

        // getText, unlike getString, keeps styled text and its Annotation spans for the highlight
        // pass below.
        val descriptionTemplate = resources.getText(R.string.few_words_description)
        val wordsLeftText = getString(R.string.common_number, wordsLeft)
        // The plural form follows wordsLeft under the locale's quantity rules, e.g. 1 versus 3.
        val wordsSuffix = resources.getQuantityString(R.plurals.words, wordsLeft)
        val description = descriptionTemplate
            .replaceArgument(wordsLeftText, "amount")
            .replaceArgument(wordsSuffix, "words")

        // Every annotation with the key "highlight" gets a larger bold text on a rounded background
        val highlightColor = requireContext().getColorFromAttr(R.attr.colorBackgroundFloating)
        val cornerRadius = dpToPx(8f)
        val spanned = description as Spanned
        val annotations = spanned.getSpans(0, spanned.length, Annotation::class.java)
        // Spans are read from spanned but set on this copy, which starts with all existing spans,
        // so start and end positions match.
        val highlighted = SpannableString(spanned)
        annotations.filter { it.key == "highlight" }.forEach { annotation ->
            val start = spanned.getSpanStart(annotation)
            val end = spanned.getSpanEnd(annotation)
            // 18 is in dp because the flag is true; the inclusive flags also cover text inserted
            // at either edge.
            highlighted.setSpan(AbsoluteSizeSpan(18, true), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            highlighted.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            highlighted.setSpan(
                GradientTextSpan(highlightColor, cornerRadius, 0.8f, true),
                start,
                end,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }

        binding.tvDescription.text = highlighted

        binding.btnOk.setOnClickListener {
            viewModel().trackButtonClick(screenName)
            viewModel().openNextScreen()
        }
    }
}
