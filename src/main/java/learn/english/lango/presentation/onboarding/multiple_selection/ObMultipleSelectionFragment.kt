/*
 * One fragment serves several onboarding selection screens, picked by the step's ObScreen. The
 * screen decides the view model parameters, the title, the analytics event names and whether more
 * than one item may be chosen. The view model's items drive the list and the Continue button.
 * applyParams restores earlier answers for this screen and republishes the mapped items.
 */
package learn.english.lango.presentation.onboarding.multiple_selection

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.utils.extensions.toPx
import learn.english.lango.utils.extensions.updateMargins
import learn.english.lango.R
import learn.english.lango.domain.model.ObScreen
import learn.english.lango.domain.model.onboarding.OnboardingUser
import learn.english.lango.presentation.base.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import presentation.onboarding.multiple_selection.MultipleSelectionAdapter
import presentation.onboarding.multiple_selection.MultipleSelectionViewModel
import presentation.onboarding.multiple_selection.ToggleSelectionAction

class ObMultipleSelectionFragment : BaseFragment(R.layout.fragment_ob_multiple_selection) {

    private val binding by viewBinding(ObMultipleSelectionBindingFactory())
    /**
     * Because it is lazy, the step lookup runs once, on first access rather than at construction.
     */
    val screen: ObScreen by lazy { onboardingViewModel.stepFor(stepId).screen }
    /**
     * The screen is passed as a Koin definition parameter, so the first use of viewModel also
     * resolves screen.
     */
    private val viewModel: MultipleSelectionViewModel by viewModel { parametersOf(screen) }
    /**
     * It is lazy so that screen is read on first use; allowMultiple is true only for
     * LANGUAGE_ASPECTS.
     */
    private val adapter by lazy {
        MultipleSelectionAdapter(
            allowMultiple = screen == ObScreen.LANGUAGE_ASPECTS,
            onItemClick = ToggleSelectionAction(this)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.itemsLiveData.observe(viewLifecycleOwner, { items ->
            adapter.submitList(items)
            binding.btnContinue.isEnabled = items.any { it.isSelected }
        })
        // Only LANGUAGE_ASPECTS logs a load event, because other screens map to null and the let
        // skips them.
        when (viewModel.screen) {
            ObScreen.LANGUAGE_ASPECTS -> "ob_language_aspects_load"
            else -> null
        }?.let(viewModel.analyticsManager::logEvent)
        binding.btnContinue.setOnClickListener {
            // Screens outside these four log nothing but still advance.
            when (viewModel.screen) {
                ObScreen.WHERE_TO_START -> "ob_where_to_start_click"
                ObScreen.LANGUAGE_SKILLS -> "ob_language_skills_click"
                ObScreen.STUDIED_ENGLISH -> "ob_studied_english_click"
                ObScreen.LANGUAGE_ASPECTS -> "ob_language_aspects_click"
                else -> null
            }?.let {
                viewModel.analyticsManager.logEventWithParams(
                    it,
                    mapOf("Click" to viewModel.selectedItems.map { item -> item.analyticsName })
                )
            }
            openNextScreen()
        }
        binding.rvList.adapter = adapter
        binding.rvList.layoutManager = LinearLayoutManager(requireContext())
        binding.rvList.itemAnimator = null
        // Any other screen keeps the layout's default title.
        when (screen) {
            ObScreen.WHERE_TO_START -> R.string.ob_where_start_title
            ObScreen.LANGUAGE_SKILLS -> R.string.ob_language_skills_title
            ObScreen.STUDIED_ENGLISH -> R.string.ob_studied_english_title
            ObScreen.LANGUAGE_ASPECTS -> R.string.language_aspects_title
            else -> null
        }?.let { binding.tvTitle.setText(it) }
    }

    override fun applyParams(params: OnboardingUser) {
        params.multipleSelectionItems[screen]?.let {
            // Turning the list into a set drops duplicate stored items before they replace the
            // current selection.
            val aspects = it.toSet()
            viewModel.selectedItems.clear()
            viewModel.selectedItems.addAll(aspects)
            // Setting the LiveData directly marks each item selected when selectedItems contains
            // it, and the observer then refreshes the list and the button.
            viewModel.itemsLiveData.value =
                viewModel.selectionDataMapper.map(viewModel.items, viewModel.selectedItems::contains)
        }
    }

    override fun applyInsets(left: Int, top: Int, right: Int, bottom: Int) {
        if (bottom > 0) {
            binding.btnContinue.updateMargins(bottom = 12.toPx() + bottom)
        }
        // The title is always offset by 16 dp plus the top inset, while the bottom margin changes
        // only for a positive inset.
        binding.tvTitle.updateMargins(top = 16.toPx() + top)
    }
}
