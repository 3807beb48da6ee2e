/*
 * A dialog with a single OK button, whose message is filled in with the key_support_email
 * argument; OK only closes it.
 */
package app.core.main.presentation.common.support

import android.app.AlertDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import learn.english.lango.R

/** No email app to write to support: the support address to write to by other means. */
class NoEmailDialog : DialogFragment() {
    /**
     * requireArguments throws if the dialog was shown without arguments.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?) = AlertDialog.Builder(requireContext())
        .setMessage(getString(R.string.no_email_message, requireArguments().getString("key_support_email")))
        .setPositiveButton(android.R.string.ok, null)
        .create()
}
