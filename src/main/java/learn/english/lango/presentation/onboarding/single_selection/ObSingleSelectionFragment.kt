/*
 * Runs one single-choice onboarding question, such as favourite books or vocabulary size, for
 * whichever screen the current step maps to. The step's screen parameterises a
 * SingleSelectionViewModel that supplies the list items. A tap writes the item into the shared
 * onboarding params, and bindParams feeds the stored choice back into the view model so the list
 * redraws with it selected. The continue button is enabled only while some item is selected, and a
 * click logs a per-screen event before advancing.
 */
package learn.english.lango.presentation.onboarding.single_selection

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import learn.english.lango.domain.model.onboarding.OnboardingUser
import learn.english.lango.presentation.base.BaseFragment
import learn.english.lango.ui.singleselection.SingleSelectionAdapter
import learn.english.lango.ui.singleselection.SingleSelectionViewModel
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.R
import learn.english.lango.databinding.FragmentObSingleSelectionBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import learn.english.lango.utils.extensions.dpToPx
import learn.english.lango.utils.extensions.updateMargins
import learn.english.lango.domain.model.ObScreen

class ObSingleSelectionFragment : BaseFragment(R.layout.fragment_ob_single_selection) {

    private val binding by viewBinding(FragmentObSingleSelectionBinding::bind)

    /**
     * Resolved on first use from the current step id, so the view model and the adapter callback
     * both depend on the step being known by then.
     */
    private val screen by lazy {
        onboardingViewModel.findStep(stepId()).screen
    }

    private val selectionViewModel: SingleSelectionViewModel by viewModel {
        parametersOf(screen)
    }

    /**
     * Stores the tapped item under this screen in the shared map. It then reassigns the same state
     * object to the LiveData so observers are notified, even though the map was changed in place.
     */
    private val adapter = SingleSelectionAdapter { item ->
        val liveData = onboardingViewModel.userParams
        val state = liveData.value
        state?.singleSelectionItems?.set(screen, item)
        liveData.value = state
    }

    override fun bindParams(params: OnboardingUser) {
        // If no item is stored for this screen yet, the view model is left untouched.
        params.singleSelectionItems[screen]?.let { item ->
            selectionViewModel.apply {
                selectedItem = item
                updateItemsData()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Screens not listed keep the title from the layout, and their description is hidden.
        val (title, description) = when (screen) {
            ObScreen.FAVORITE_BOOKS, ObScreen.FAVORITE_SERIES, ObScreen.FAVORITE_FILMS -> R.string.favorite_screen_title to R.string.favorite_screen_description
            ObScreen.ENGLISH_DAILY -> R.string.ob_english_daily_title to null
            ObScreen.VOCABULARY_SIZE -> R.string.ob_vocabulary_size_title to null
            ObScreen.ENGLISH_ENVIRONMENT -> R.string.ob_environment_title to null
            else -> null to null
        }

        title?.let { binding.tvTitle.setText(it) }
        description?.let { binding.tvDescription.setText(it) }
        binding.tvDescription.isVisible = description != null

        // Each new list also recomputes the button state. For example, a list with no isSelected
        // item disables Continue.
        selectionViewModel.itemsData.observe(viewLifecycleOwner, Observer { items ->
            adapter.submitList(items)
            binding.btnContinue.isEnabled = items.any { it.isSelected }
        })

        // Only the three favourite screens log a load event; the others log nothing on load.
        val loadEvent = when (selectionViewModel.screen) {
            ObScreen.FAVORITE_BOOKS -> "ob_favourite_books_load"
            ObScreen.FAVORITE_SERIES -> "ob_favourite_series_load"
            ObScreen.FAVORITE_FILMS -> "ob_favourite_films_load"
            else -> null
        }
        loadEvent?.let { selectionViewModel.analytics.logEvent(it) }

        binding.btnContinue.setOnClickListener {
            val viewModel = selectionViewModel
            val clickEvent = when (viewModel.screen) {
                ObScreen.FAVORITE_BOOKS -> "ob_favourite_books_click"
                ObScreen.FAVORITE_SERIES -> "ob_favourite_series_click"
                ObScreen.FAVORITE_FILMS -> "ob_favourite_films_click"
                ObScreen.ENGLISH_DAILY -> "ob_english_daily_click"
                ObScreen.VOCABULARY_SIZE -> "ob_vocabulary_size_click"
                ObScreen.ENGLISH_ENVIRONMENT -> "ob_environment_click"
                else -> ""
            }
            // The selected item's analytics name is sent under the key "Click", or an empty string
            // if nothing is selected.
            val selectedName = viewModel.selectedItem?.analyticsName ?: ""
            viewModel.analytics.logEventWithParams(clickEvent, mapOf("Click" to selectedName))
            openNextScreen()
        }

        with(binding.rvList) {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@ObSingleSelectionFragment.adapter
        }
    }

    override fun applyInsets(left: Int, top: Int, right: Int, bottom: Int) {
        // The button margin changes only when there is a bottom inset. Otherwise it keeps its
        // layout value.
        if (bottom > 0) {
            binding.btnContinue.updateMargins(bottom = bottom + dpToPx(12))
        }
        // The title is always pushed down 16dp past the top inset, so with a zero inset it still
        // gets a 16dp margin.
        binding.tvTitle.updateMargins(top = top + dpToPx(16))
    }
}
