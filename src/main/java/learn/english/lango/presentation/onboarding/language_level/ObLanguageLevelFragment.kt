/*
 * Lets the user pick one language level from a list during onboarding and go on once a level is
 * selected. A saved level from the onboarding parameters goes to ObLanguageLevelViewModel's init.
 * Its view state fills LanguageLevelAdapter and decides whether continue is enabled. Taps on list
 * items go to onboardingViewModel.selectLanguageLevel rather than to this screen's view model.
 */
package learn.english.lango.presentation.onboarding.language_level

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.R
import learn.english.lango.databinding.FragmentObLanguageLevelBinding
import learn.english.lango.domain.model.onboarding.OnboardingUser
import learn.english.lango.presentation.base.BaseFragment
import learn.english.lango.ui.onboarding.level.LanguageLevelAdapter
import learn.english.lango.ui.onboarding.level.ObLanguageLevelViewModel
import learn.english.lango.utils.extensions.dp
import androidx.core.view.updatePadding
import org.koin.androidx.viewmodel.ext.android.viewModel

class ObLanguageLevelFragment : BaseFragment(R.layout.fragment_ob_language_level) {
    private val binding: FragmentObLanguageLevelBinding by viewBinding { fragment: Fragment ->
        FragmentObLanguageLevelBinding.bind(fragment.requireView())
    }
    private val viewModel by viewModel<ObLanguageLevelViewModel>()
    /**
     * Built with the fragment rather than the view, so the same adapter instance is attached again
     * if the view is recreated.
     */
    private val adapter = LanguageLevelAdapter {
        onboardingViewModel.selectLanguageLevel(it)
    }

    override fun onParamsReceived(params: OnboardingUser) {
        // When no level was saved, init is not called.
        params.languageLevel?.let { code ->
            viewModel.init(code)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.viewState.observe(viewLifecycleOwner) {
            adapter.updateItems(it)
            // Enabled only when at least one item is selected, so an empty list leaves the button
            // disabled.
            binding.btnContinue.isEnabled = it.any { item -> item.selected }
        }

        viewModel.analytics.trackEvent("ob_language_level_load")

        binding.run {
            // It starts disabled; LiveData delivers to this observer only once the view lifecycle
            // is started, so the first state arrives after this line and can enable the button
            // again.
            btnContinue.isEnabled = false
            rvList.layoutManager = LinearLayoutManager(requireContext())
            rvList.adapter = adapter

            btnContinue.setOnClickListener {
                viewModel.analytics.trackEvent(
                    "ob_language_level_click",
                    mapOf("lang_level" to viewModel.selectedLevel?.apiKey)
                )
                navigateNext()
            }
        }
    }

    override fun onApplyInsets(left: Int, top: Int, right: Int, bottom: Int) {
        binding.run {
            if (bottom > 0) {
                // The bottom inset is added to a 12.dp base only when it is positive; the title
                // always gets 16.dp plus the top inset.
                btnContinue.updatePadding(bottom = 12.dp + bottom)
            }

            tvTitle.updatePadding(top = 16.dp + top)
        }
    }
}
