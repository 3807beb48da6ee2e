/*
 * Shows the onboarding motivation choices as a list and enables Continue only while an item is
 * selected. The view model's item LiveData feeds both the adapter and the button state. A tap on
 * an item writes it into the shared onboarding user LiveData. applyParams pushes a stored
 * motivation back into the view model so the list reflects it. Continue logs the chosen
 * motivation's apiKey and then moves to the next step.
 */
package learn.english.lango.presentation.onboarding.motivation

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.utils.extensions.toPx
import learn.english.lango.utils.extensions.updateMargins
import learn.english.lango.R
import learn.english.lango.domain.model.onboarding.OnboardingUser
import learn.english.lango.presentation.base.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

class ObMotivationFragment : BaseFragment(R.layout.fragment_ob_motivation) {

    private val binding by viewBinding(ObMotivationBindingFactory())
    private val viewModel: ObMotivationViewModel by viewModel()
    // Stores the picked motivation in the shared onboarding params
    private val adapter = ObMotivationAdapter { motivationItem ->
        val userLiveData = onboardingViewModel.userLiveData
        // copy keeps the other onboarding answers; when the current user value is null, null is
        // stored again.
        userLiveData.value = userLiveData.value?.copy(motivation = motivationItem)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.itemsLiveData.observe(viewLifecycleOwner, { items ->
            adapter.submitList(items)
            binding.btnContinue.isEnabled = items.any { it.isSelected }
        })
        viewModel.analyticsManager.logEvent("ob_motivation_screen_load")
        // It starts disabled, and the items observer enables it once any item is selected.
        binding.btnContinue.isEnabled = false
        binding.rvList.layoutManager = LinearLayoutManager(requireContext())
        binding.rvList.adapter = adapter
        binding.btnContinue.setOnClickListener {
            viewModel.analyticsManager.logEventWithParams(
                "ob_motivation_screen_click",
                mapOf("motivation" to viewModel.motivation?.apiKey)
            )
            openNextScreen()
        }
    }

    /**
     * Only a non-null stored motivation changes the view model, so a missing answer leaves the
     * list as it is.
     */
    override fun applyParams(params: OnboardingUser) {
        params.motivation?.let {
            viewModel.motivation = it
            viewModel.updateItems()
        }
    }

    override fun applyInsets(left: Int, top: Int, right: Int, bottom: Int) {
        if (bottom > 0) {
            // The bottom margin is 12 dp plus the inset, and a zero or negative inset leaves it
            // untouched; the title always gets 16 dp plus the top inset.
            binding.btnContinue.updateMargins(bottom = 12.toPx() + bottom)
        }
        binding.tvTitle.updateMargins(top = 16.toPx() + top)
    }
}
