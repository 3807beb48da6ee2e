/*
 * Shows a dialog naming the email the reset went to. On OK, it sends that email back through the
 * fragment result API.
 */
package app.core.main.presentation.auth.checkemail

import android.app.AlertDialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import learn.english.lango.R

/** Tells where the reset email went; OK hands the email back as the "check_email_key" result. */
class CheckYourEmailDialog : DialogFragment() {
    /**
     * The email comes from the email_key argument and goes into the message and the result exactly
     * as read. The dialog must have arguments set, or requireArguments throws.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?) = requireArguments().getString("email_key").let { email ->
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.check_email_title)
            .setMessage(getString(R.string.check_email_message, email))
            .setPositiveButton(android.R.string.ok) { _, _ -> setFragmentResult("check_email_key", bundleOf("email_key" to email)) }
            .create()
    }
}
