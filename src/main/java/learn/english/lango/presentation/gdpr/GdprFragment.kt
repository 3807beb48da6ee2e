/*
 * The fragment runs a consent screen with an accept button and a login button. In the google
 * flavor it shows one policy text; otherwise it shows three checkboxes that must all be checked.
 * Clicks from both buttons pass through one debounced flow tied to the fragment scope. Accept
 * stores consent and the auth type, then asks the view model to register; login opens sign-in.
 * Both paths first pass an availability check, and the view model's loading state hides the
 * buttons while it runs.
 */
package learn.english.lango.presentation.gdpr

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import by.kirich1409.viewbindingdelegate.viewBinding
import com.bumptech.glide.Glide
import app.store.availability.AvailabilityChecker
import app.store.availability.AvailabilityStatus
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import learn.english.lango.BuildConfig
import learn.english.lango.R
import learn.english.lango.data.Settings
import learn.english.lango.databinding.FragmentGdprBinding
import learn.english.lango.domain.model.AuthEntryPoint
import learn.english.lango.domain.model.AuthType
import learn.english.lango.presentation.base.BaseFragment
import learn.english.lango.utils.extensions.applyConfiguration
import learn.english.lango.utils.extensions.clicks
import learn.english.lango.utils.extensions.dpToPx
import learn.english.lango.utils.extensions.fragmentScope
import learn.english.lango.utils.extensions.setLinkText
import learn.english.lango.utils.extensions.setMargins
import learn.english.lango.utils.extensions.showErrorMessage
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class GdprFragment : BaseFragment(R.layout.fragment_gdpr), CompoundButton.OnCheckedChangeListener {
    private val binding by viewBinding(FragmentGdprBinding::bind)
    private val viewModel: GdprViewModel by viewModel()
    private val settings: Settings by inject()
    private val permissions: AvailabilityChecker by inject()

    /**
     * Stays empty until onViewCreated assigns it. The loading observer, the click handler and
     * onCheckedChanged all read this list.
     */
    private var checkBoxes: List<CheckBox> = emptyList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.apply {
            // Every emission of error navigates to onboarding, whether the value is true or false.
            error.observe(viewLifecycleOwner, Observer<Boolean> { findNavController().navigate(R.id.action_gdpr_to_onboarding) })
            loading.observe(viewLifecycleOwner, Observer<Boolean> { isLoading ->
                binding.run {
                    // isInvisible keeps each view's space in the layout, so the spinner and the
                    // buttons swap places without the layout shifting.
                    pbProgress.isInvisible = !isLoading
                    btnAccept.isInvisible = isLoading
                    btnLogin.isInvisible = isLoading
                    // Disabling the boxes during loading stops consent from changing while
                    // registration is in flight.
                    checkBoxes.forEach { it.isEnabled = !isLoading }
                }
            })
        }

        binding.run {
            checkBoxes = listOf(cbxPrivacyPolicy, cbxTermsOfUse, cbxSubscriptionTerms)
            checkBoxes.forEach { it.setOnCheckedChangeListener(this@GdprFragment) }

            val policyText = if (BuildConfig.FLAVOR == "google") getString(R.string.privacy_terms_google)
                             else getString(R.string.privacy_terms_huawei)
            tvPolicy.setLinkText(policyText)
            cbxPrivacyPolicy.setLinkText(getString(R.string.gdpr_checkbox_privacy))
            cbxTermsOfUse.setLinkText(getString(R.string.gdpr_checkbox_terms))
            cbxSubscriptionTerms.setLinkText(getString(R.string.gdpr_checkbox_sub_terms))

            tvPolicy.isVisible = BuildConfig.FLAVOR == "google"
            llPolicyOptions.isVisible = BuildConfig.FLAVOR != "google"
            btnAccept.setText(if (BuildConfig.FLAVOR == "google") R.string.get_started else R.string.accept_all)

            Glide.with(ivGdpr)
                .load(R.drawable.ic_gdpr)
                .fitCenter()
                .into(ivGdpr)

            // debounce(500) emits a click only after 500 ms with no further clicks. A quick double
            // tap therefore triggers one action, and that action runs half a second late.
            clicks(btnAccept, btnLogin)
                .debounce(500)
                .onEach {
                    when (it.id) {
                        R.id.btnAccept -> {
                            // Outside the Google build every box must be checked; the first tap checks them all.
                            when {
                                // The google flavor always takes this branch, whatever state the
                                // boxes are in.
                                BuildConfig.FLAVOR == "google" || checkBoxes.all { it.isChecked } -> {
                                    settings.saveGdprAcceptance()
                                    viewModel.saveAuthType()
                                    // Consent and the auth type are saved before the availability
                                    // check, so they stay saved even when registration is not
                                    // started.
                                    if (ensurePermission()) viewModel.register()
                                }
                                // In practice this branch is reached only outside google with at
                                // least one box unchecked. Checking every box fires
                                // onCheckedChanged for each one, and that turns the label to
                                // get_started, so the next tap accepts.
                                !checkBoxes.all { it.isChecked } || BuildConfig.FLAVOR == "google" -> {
                                    if (!checkBoxes.all { it.isChecked }) checkBoxes.forEach { it.isChecked = true }
                                }
                            }

                        }
                        R.id.btnLogin -> {
                            // The auth type is saved even if the availability check then stops the
                            // navigation.
                            viewModel.saveAuthType()
                            if (ensurePermission()) {
                                findNavController().navigate(GdprFragmentDirections.actionGdprToSignIn(
                                    AuthType.SignIn, AuthEntryPoint.GDPR
                                ))
                            }
                        }
                    }
                }
                .launchIn(fragmentScope())
        }
    }

    /**
     * True only for LATEST_INSTALLED. Every other status shows a resolution dialog or an error and
     * returns false, so the caller goes no further.
     */
    private fun ensurePermission(): Boolean =
        when (permissions.checkAvailability(requireActivity())) {
            AvailabilityStatus.LATEST_INSTALLED -> true
            // let { false } throws away the call's result and returns false.
            AvailabilityStatus.USER_ACTION_NEEDED -> permissions.showResolutionDialog(requireActivity()).let { false }
            AvailabilityStatus.ERROR -> showErrorMessage(R.string.err_default).let { false }
        }

    override fun wrapContext(context: Context): Context =
        ContextThemeWrapper(context, R.style.AppTheme).also { applyConfiguration(it, context, 16) }

    override fun onInsetsChanged(left: Int, top: Int, right: Int, bottom: Int) {
        // A positive bottom inset becomes the margin directly. With an inset of 0, the margin
        // falls back to dpToPx(24).
        binding.btnLogin.setMargins(bottom = if (bottom > 0) bottom else dpToPx(24))
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Runs on every toggle of any box and checks all three boxes. Unchecking any one of them
        // puts the label back to accept_all.
        val text = if (checkBoxes.all { it.isChecked }) R.string.get_started else R.string.accept_all
        binding.btnAccept.setText(text)
    }
}
