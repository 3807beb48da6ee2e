/*
 * Shows the closing NPS bottom sheet, which asks for an email only when NpsManager reports one is
 * required. finalModel (NpsManager) supplies that flag and any saved email, receives shown and
 * dismissed events, and stores the email. feedbackModel (NpsFinalViewModel) carries a validation
 * status and a submit signal. A throttled Finish click checks a non-empty email: a non-Valid
 * result is posted to validationStatus and shown on the field, while a valid or empty one posts
 * submitResult. Its observer saves the email and dismisses.
 */
package app.rating.dialog

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.nps.NpsManager
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import learn.english.lango.R
import learn.english.lango.databinding.DialogNpsFinalBinding
import learn.english.lango.domain.model.ValidationStatus
import app.ui.dialog.BottomSheetBase
import learn.english.lango.utils.extensions.clicks
import learn.english.lango.utils.extensions.dimPx
import learn.english.lango.utils.extensions.setUpPadding
import learn.english.lango.utils.extensions.throttleFirst
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.getViewModel
import kotlin.LazyThreadSafetyMode.SYNCHRONIZED

class NpsFinalDialog : BottomSheetBase(R.layout.dialog_nps_final, needToClearBackground = true) {

    private val binding by viewBinding(DialogNpsFinalBinding::bind)

    private val finalModel by lazy(SYNCHRONIZED) { get<NpsManager>() }
    /**
     * A view model obtained through Koin for this fragment; the click handler writes its LiveData
     * and the observers below read it.
     */
    private val feedbackModel by lazy(mode = SYNCHRONIZED) { getViewModel<NpsFinalViewModel>() }

    override fun setBottomPadding(start: Int, top: Int, end: Int, bottom: Int) {
        if (bottom > 0) {
            binding.btnFinish.setUpPadding(bottom = 12.dimPx + bottom)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal; after a submit it follows saveEmail.
        finalModel.onFinalDismissed()
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (dialog as BottomSheetDialog).behavior.apply {
            isFitToContents = true
            isDraggable = true
            expandedOffset = 1000.dimPx
            disableShapeAnimations()
        }
        // When isEmailRequired is true, the button reads Continue and the email title and field
        // are shown; otherwise it reads Got it and both are hidden.
        val finishTextId = if (finalModel.isEmailRequired) R.string.common_continue else R.string.common_got_it
        binding.tvEmailTitle.isVisible = finalModel.isEmailRequired
        binding.etEmail.isVisible = finalModel.isEmailRequired
        // The saved email is filled in even when the field is hidden.
        binding.etEmail.setText(finalModel.savedEmail)
        binding.btnFinish.setText(finishTextId)

        feedbackModel.validationStatus.observe(viewLifecycleOwner) { status ->
            binding.etEmail.setValidationStatus(status)
        }
        // This observer is the only path that saves and closes; when email is not required,
        // getEmailText passes null to saveEmail.
        feedbackModel.submitResult.observe(viewLifecycleOwner) {
            finalModel.saveEmail(getEmailText())
            dismiss()
        }

        finalModel.onFinalShown()

        binding.btnFinish.clicks()
            .throttleFirst(500L)
            .onEach {
                val email = getEmailText()
                feedbackModel.apply {
                    // A null email (not required) or an empty string skips validation and submits
                    // directly.
                    if (email != null && email.isNotEmpty()) {
                        val status = isEmailValid(email)
                        if (status != ValidationStatus.Valid) {
                            // Keeps the sheet open; the observer above displays this status on the
                            // email field.
                            validationStatus.value = status
                        } else {
                            submitResult.value = Unit
                        }
                    } else {
                        submitResult.value = Unit
                    }
                }
            }
            .launchIn(lifecycleScope)
    }

    private fun getEmailText(): String? {
        // Returning null when no email is required keeps a hidden field's prefilled text from
        // being saved.
        return if (finalModel.isEmailRequired) binding.etEmail.getText() else null
    }
}
