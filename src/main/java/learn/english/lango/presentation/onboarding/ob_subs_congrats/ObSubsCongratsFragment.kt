/*
 * Shows the onboarding congratulations screen: a title whose brand-name annotations get a
 * BrandNameSpan, a list fed by the view model's items, and a continue button that hands control to
 * the parent fragment through ParentListener. Back presses are consumed while the view exists.
 * System insets set the title margin, the button margin and the list's bottom padding.
 */
package learn.english.lango.presentation.onboarding.ob_subs_congrats

import android.content.Context
import android.os.Bundle
import android.text.Annotation
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import androidx.activity.addCallback
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.text.toSpanned
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import congrats.BrandNameSpan
import congrats.ItemsAdapter
import congrats.ObSubsCongratsViewModel
import onboardingflow.ParentListener
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.viewModel
import learn.english.lango.R
import learn.english.lango.presentation.onboarding.ObRootFragment
import ui.ThemedFragment
import learn.english.lango.utils.extensions.clicks
import learn.english.lango.utils.extensions.setMargins
import learn.english.lango.utils.extensions.throttleFirst
import learn.english.lango.utils.extensions.dpToPx
import common.formatTemplate
import android.content.res.Configuration
import learn.english.lango.utils.extensions.applyConfiguration

class ObSubsCongratsFragment : ThemedFragment(R.layout.fragment_ob_subs_congrats) {

    private val viewModel by viewModel<ObSubsCongratsViewModel>()
    private val binding by viewBinding(ObSubsCongratsFragmentBinder())

    private val adapter = ItemsAdapter()

    /**
     * Resolved on the first continue click. It throws if there is no parent fragment, or if the
     * parent does not implement ParentListener.
     */
    private val parentListener by lazy {
        requireParentFragment() as ParentListener
    }

    override fun wrapContext(context: Context): Context {
        // The app theme and configuration are applied only inside the onboarding root.
        return if (parentFragment is ObRootFragment) {
            val wrapper = ContextThemeWrapper(context, R.style.AppTheme)
            applyConfiguration(wrapper, context, Configuration.UI_MODE_NIGHT_NO)
            wrapper
        } else {
            context
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back press is swallowed on this screen
        requireActivity().onBackPressedDispatcher
            .addCallback(viewLifecycleOwner) {}

        viewModel.items.observe(viewLifecycleOwner) {
            adapter.setItems(it)
            // Every items emission redraws the whole list. itemAnimator is set to null below, so
            // these redraws run no change animations.
            adapter.notifyDataSetChanged()
        }

        val appName = resources.getString(R.string.common_tongo_plus)

        with(binding) {
            val text = formatTemplate(resources.getText(R.string.ob_subs_congrats_title_template), appName, null)
            val span = BrandNameSpan(requireContext())
            val spanned = text.toSpanned()
            // Annotation spans in the formatted text mark the brand name. Only those with the key
            // brandNameHighlight get the span, over their exact start and end.
            val annotations = spanned.getSpans(0, spanned.length, Annotation::class.java)
            // A SpannableString copy is needed because a plain Spanned has no setSpan.
            val spannable = SpannableString(spanned)
            annotations
                .filter { it.key == "brandNameHighlight" }
                .forEach { annotation ->
                    spannable.setSpan(
                        span,
                        spanned.getSpanStart(annotation),
                        spanned.getSpanEnd(annotation),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }

            tvTitle.text = spannable

            with(rvItems) {
                layoutManager = LinearLayoutManager(requireContext())
                itemAnimator = null
                adapter = this@ObSubsCongratsFragment.adapter
            }

            btnContinue.clicks()
                .throttleFirst(500L)
                .onEach {
                    parentListener.onContinue()
                }
                .launchIn(viewLifecycleOwner.lifecycleScope)
        }
    }

    override fun onInsetsApplied(l: Int, t: Int, r: Int, b: Int) {
        with(binding) {
            // The bottom inset plus 16dp, or a fixed 32dp when there is no inset. With b = 48 px
            // at density 2, buttonBottom is 48 + 32 = 80 px.
            val buttonBottom = if (b != 0) b + dpToPx(16) else dpToPx(32)

            tvTitle.setMargins(top = dpToPx(32) + t)
            btnContinue.setMargins(bottom = buttonBottom)
            // The list's bottom padding clears the button, its margin and another 16dp, so the
            // last item can scroll above the button. It uses whatever height the button has been
            // measured at.
            rvItems.updatePadding(
                bottom = buttonBottom + binding.btnContinue.measuredHeight + dpToPx(16)
            )
        }
    }
}
