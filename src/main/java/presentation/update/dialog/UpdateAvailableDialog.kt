/*
 * Shows an update prompt that reports the user's choice as a fragment result: a boolean under
 * UPDATE_CHOICE_KEY, sent under UPDATE_AVAILABLE_KEY, after which the dialog dismisses itself.
 */
package presentation.update.dialog

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import by.kirich1409.viewbindingdelegate.viewBinding
import core.common.presentation.base.BaseDialog
import learn.english.lango.R
import learn.english.lango.databinding.DialogUpdateAvailableBinding

class UpdateAvailableDialog : BaseDialog(R.layout.dialog_update_available) {

    private val binding by viewBinding(DialogUpdateAvailableBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back presses and outside taps can't close it, so every exit goes through sendChoice.
        isCancelable = false

        with(binding) {
            // Close and Not now both report false; only Update reports true.
            ivClose.setOnClickListener { sendChoice(false) }
            btnNotNow.setOnClickListener { sendChoice(false) }
            btnUpdate.setOnClickListener { sendChoice(true) }
        }
    }

    private fun sendChoice(wantsUpdate: Boolean) {
        setFragmentResult(
            UPDATE_AVAILABLE_KEY,
            bundleOf(UPDATE_CHOICE_KEY to wantsUpdate)
        )

        dismiss()
    }

    companion object {
        const val UPDATE_AVAILABLE_KEY = "get_update_key"
        const val UPDATE_CHOICE_KEY = "wants_update"
    }
}
