/*
 * Lets the user pick a native language during onboarding. NativeLanguageViewModel supplies the
 * language list, the adapter shows it, and a tap writes the chosen language straight into the
 * shared onboarding user. applyParams seeds the view model's selection from that user, so the list
 * shows the earlier choice as selected.
 */
package learn.english.lango.presentation.onboarding.native_language

import android.os.Bundle
import android.view.View
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.domain.model.onboarding.OnboardingUser
import learn.english.lango.R
import learn.english.lango.databinding.FragmentObNativeLanguageBinding
import learn.english.lango.presentation.base.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import presentation.onboarding.native_language.NativeLanguageAdapter
import presentation.onboarding.native_language.NativeLanguageViewModel

/** The onboarding screen where the user picks their native language. */
class ObNativeLanguageFragment : BaseFragment(R.layout.fragment_ob_native_language) {
    private val binding by viewBinding(FragmentObNativeLanguageBinding::bind)
    private val viewModel: NativeLanguageViewModel by viewModel()
    /**
     * The adapter is created with the fragment, and its callback changes the onboarding user only
     * when one exists, since a null value stays null.
     */
    private val adapter = NativeLanguageAdapter { language ->
        onboardingViewModel.userLiveData.apply { value = value?.copy(nativeLanguage = language) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.rvList.layoutManager = LinearLayoutManager(requireContext())
        binding.rvList.adapter = adapter
        viewModel.languagesLiveData.observe(viewLifecycleOwner) { adapter.submitList(it) }
        binding.btnContinue.setOnClickListener { openNextScreen() }
    }

    /**
     * Receives the onboarding user. updateItemsData must follow the assignment so the list is
     * rebuilt with the stored language marked.
     */
    override fun applyParams(params: OnboardingUser) {
        viewModel.selectedLanguage = params.nativeLanguage
        viewModel.updateItemsData()
    }

    /**
     * Only the top and bottom insets are applied as padding.
     */
    override fun applyInsets(left: Int, top: Int, right: Int, bottom: Int) = requireView().updatePadding(top = top, bottom = bottom)
}
