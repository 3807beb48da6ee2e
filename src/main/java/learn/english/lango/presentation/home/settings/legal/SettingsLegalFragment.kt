/*
 * Lists the legal rows from SettingsLegalViewModel in the shared settings adapter and routes each
 * tap. Contact goes through the view model, which answers with the user so the mail subject can
 * carry the user's id. The documents open in an external viewer, and both deletions first ask in a
 * dialog. When the view model reports a deletion, the main activity starts in a cleared task,
 * dropping this screen and everything under it.
 */
package learn.english.lango.presentation.home.settings.legal

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import app.settings.legal.DeleteUserDialogListener
import app.settings.legal.DismissDialogListener
import app.settings.legal.SettingsLegalViewModel
import app.settings.model.DeleteAllDataItem
import app.settings.model.DeleteUserItem
import app.settings.model.LegalItem
import app.settings.model.SettingsItem
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.R
import learn.english.lango.databinding.FragmentSettingsLegalBinding
import learn.english.lango.presentation.base.BaseFragment
import learn.english.lango.presentation.home.settings.adapter.SettingsAdapter
import learn.english.lango.presentation.main.MainActivity
import learn.english.lango.utils.widgets.TermsView
import org.koin.androidx.viewmodel.ext.android.viewModel

/** Contact, the legal texts, and deleting the data or the account, each behind its confirmation; after a deletion the app starts again. */
class SettingsLegalFragment : BaseFragment(R.layout.fragment_settings_legal) {
    private val binding by viewBinding(FragmentSettingsLegalBinding::bind)
    val viewModel: SettingsLegalViewModel by viewModel()
    /**
     * The adapter is created with the fragment and outlives its views; each new view attaches it
     * again.
     */
    private val adapter = SettingsAdapter(this::onItemClick)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.ivArrowBack.setOnClickListener { findNavController().navigateUp() }
        binding.rvSettings.layoutManager = LinearLayoutManager(requireContext())
        binding.rvSettings.adapter = adapter
        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed and
        // are added again on the next onViewCreated.
        viewModel.legalSettings.observe(viewLifecycleOwner) { adapter.submitList(it) }
        // ACTION_SENDTO with a bare mailto: URI is answered only by mail apps and leaves the
        // recipient empty. For example, a user with id 42 gets the contact string, a space and 42
        // as the subject.
        viewModel.contactUsEvent.observe(viewLifecycleOwner) { user ->
            startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_contact_us) + " " + user.id))
        }
        // createIntent clears the task, so the new MainActivity has no back stack to return to.
        viewModel.deleteUserEvent.observe(viewLifecycleOwner) { startActivity(MainActivity.createIntent(requireContext())) }
    }

    private fun onItemClick(item: SettingsItem) {
        when (item) {
            LegalItem.ContactUs -> viewModel.contactUsClicked()
            LegalItem.TermsOfUse -> openPage(TermsView.TERMS_URL)
            LegalItem.PrivacyPolicy -> openPage(TermsView.PRIVACY_POLICY_URL)
            LegalItem.SubscriptionTerms -> openPage(TermsView.SUBSCRIPTIONS_POLICY_URL)
            DeleteAllDataItem -> confirmDeletion(R.string.settings_delete_all_data, R.string.settings_delete_all_data_message)
            DeleteUserItem -> confirmDeletion(R.string.settings_delete_account, R.string.settings_delete_account_message)
        }
    }

    /** A legal document, one of those the terms view links to. */
    private fun openPage(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    /**
     * The title and message are string resource ids chosen by the caller. The buttons get listener
     * objects, and the positive one holds this fragment.
     */
    private fun confirmDeletion(title: Int, message: Int) {
        AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.settings_delete, DeleteUserDialogListener(this))
            .setNegativeButton(R.string.settings_cancel, DismissDialogListener)
            .show()
    }
}
