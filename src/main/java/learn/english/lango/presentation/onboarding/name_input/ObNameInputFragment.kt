/*
 * Collects the user's name during onboarding. Every edit goes to NameInputViewModel for
 * validation, and its isNextEnabled result enables or disables the continue button. A click writes
 * the trimmed name into the shared onboarding user and then moves on.
 */
package learn.english.lango.presentation.onboarding.name_input

import android.os.Bundle
import android.view.View
import androidx.core.view.updatePadding
import androidx.core.widget.doAfterTextChanged
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.R
import learn.english.lango.databinding.FragmentObUserNameBinding
import learn.english.lango.presentation.base.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import presentation.onboarding.name_input.NameInputViewModel

/** The onboarding screen where the user gives their name. */
class ObNameInputFragment : BaseFragment(R.layout.fragment_ob_user_name) {
    private val binding by viewBinding(FragmentObUserNameBinding::bind)
    private val viewModel: NameInputViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.isNextEnabled.observe(viewLifecycleOwner) { binding.btnContinue.isEnabled = it }
        binding.etName.doAfterTextChanged { viewModel.validateName(it.toString()) }
        binding.btnContinue.setOnClickListener {
            // The name is written only when an onboarding user already exists, because a null
            // value stays null. Trimming keeps leading and trailing spaces out of the stored name.
            onboardingViewModel.userLiveData.apply { value = value?.copy(name = binding.etName.text.toString().trim()) }
            openNextScreen()
        }
    }

    /**
     * Only the top and bottom insets become padding; the side insets are left to the layout.
     */
    override fun applyInsets(left: Int, top: Int, right: Int, bottom: Int) = requireView().updatePadding(top = top, bottom = bottom)
}
