/*
 * Fills in the shared confirmation dialog's texts from string resources and, on confirm, posts an
 * empty result for the parent to act on.
 */
package learn.english.lango.presentation.common.dialog

import android.os.Bundle
import androidx.fragment.app.setFragmentResult
import app.ui.dialog.ConfirmationDialog
import learn.english.lango.R

/** Asks before the logout; the confirmation is the result "log_out". */
class LogoutConfirmDialog : ConfirmationDialog() {
    /**
     * Getters, so each read resolves the string against the dialog's current context.
     */
    override val title: CharSequence get() = getString(R.string.settings_logout_title)
    override val description: CharSequence? = null
    override val positiveText: CharSequence get() = getString(R.string.settings_logout)
    override val negativeText: CharSequence get() = getString(R.string.settings_cancel)

    override fun onConfirm() {
        setFragmentResult("log_out", Bundle())
        dismiss()
    }
}
