/*
 * Shows the onboarding step where the user picks a target level. A click in the adapter writes the
 * level into the host's onboarding user. A non-null level that arrives through onStateChanged is
 * passed to the view model, and its items list then redraws the adapter and sets the continue
 * button. Continue logs the chosen level and calls proceed.
 */
package learn.english.lango.presentation.onboarding.target_level

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import learn.english.lango.domain.model.onboarding.OnboardingUser
import learn.english.lango.presentation.base.BaseFragment
import app.onboarding.targetlevel.TargetLevelAdapter
import app.onboarding.targetlevel.TargetLevelViewModel
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.R
import learn.english.lango.utils.extensions.dpToPx
import learn.english.lango.utils.extensions.updateMargins

class ObTargetLevelFragment : BaseFragment(R.layout.fragment_ob_target_level) {

    private val binding by viewBinding(BindingFactory())
    private val viewModel: TargetLevelViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED, ViewModelInitializer(this))
    private val adapter = TargetLevelAdapter { level ->
        host().onboardingUser.apply {
            // copy keeps the user's other onboarding answers. If the value is null, it stays null
            // and the click changes nothing.
            value = value?.copy(targetLevel = level)
        }
    }

    override fun onStateChanged(state: OnboardingUser) {
        val level = state.targetLevel
        if (level != null) {
            viewModel.selectedLevel = level
            viewModel.updateItemsData()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.items.observe(viewLifecycleOwner) {
            adapter.submitList(it)
            // The button is enabled only while some item is selected. An empty list or a list with
            // nothing selected keeps it disabled.
            binding.btnContinue.isEnabled = it.any { element -> element.selected }
        }

        viewModel.analyticsManager.logEvent("ob_target_level_load")

        with(binding) {
            btnContinue.isEnabled = false
            rvList.layoutManager = LinearLayoutManager(requireContext())
            rvList.adapter = adapter

            btnContinue.setOnClickListener {
                viewModel.apply {
                    analyticsManager.logEvent("ob_target_level_click", mapOf("Click" to selectedLevel?.analyticsTitle))
                }
                proceed()
            }
        }
    }

    override fun applyInsets(left: Int, top: Int, right: Int, bottom: Int) {
        binding.apply {
            // Keep the button clear of the bottom inset
            if (bottom > 0) {
                // With a 24-pixel bottom inset, the margin becomes dpToPx(12) + 24. With no inset,
                // the margin is left unchanged.
                btnContinue.updateMargins(bottom = dpToPx(12) + bottom)
            }
            // Keep the title clear of the top inset
            tvTitle.updateMargins(top = dpToPx(16) + top)
        }
    }
}
