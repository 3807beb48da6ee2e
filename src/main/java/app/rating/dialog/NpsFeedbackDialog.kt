/*
 * Shows a bottom sheet where the user types free-text feedback and ticks a chat-consent box, and
 * reports show, submit and dismiss events to the NpsManager resolved from Koin. onViewCreated sets
 * up the sheet and the text field's touch handling, calls onShown, and wires the throttled
 * Continue button to sendFeedback followed by dismiss. onDismiss then calls onDismissed.
 */
package app.rating.dialog

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.nps.NpsManager
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import learn.english.lango.R
import learn.english.lango.databinding.DialogNpsFeedbackBinding
import app.ui.dialog.BottomSheetBase
import learn.english.lango.utils.extensions.clicks
import learn.english.lango.utils.extensions.dimPx
import learn.english.lango.utils.extensions.setUpPadding
import learn.english.lango.utils.extensions.throttleFirst
import org.koin.android.ext.android.get
import kotlin.LazyThreadSafetyMode.SYNCHRONIZED

class NpsFeedbackDialog : BottomSheetBase(R.layout.dialog_nps_feedback, needToClearBackground = true) {

    private val binding by viewBinding(DialogNpsFeedbackBinding::bind)

    /**
     * Resolved from Koin on first access, then reused for the dialog's lifetime.
     */
    private val feedbackModel by lazy(mode = SYNCHRONIZED) { get<NpsManager>() }

    override fun setBottomPadding(start: Int, top: Int, end: Int, bottom: Int) {
        if (bottom > 0) {
            // Adds the inset to a 12.dimPx base so the button clears the system bar; for example,
            // an inset of 48 gives 12.dimPx + 48, while a zero inset leaves the padding as it was.
            binding.btnContinue.setUpPadding(bottom = 12.dimPx + bottom)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, so after a Continue click onDismissed follows sendFeedback.
        feedbackModel.onDismissed()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (dialog as BottomSheetDialog).behavior.apply {
            isFitToContents = true
            isDraggable = true
            expandedOffset = 1000.dimPx
            disableShapeAnimations()
        }
        // Stops the sheet from taking over drags while a finger is down in the text field, so
        // scrolling the text does not drag the sheet; the listener returns false, so the field
        // still handles the touch.
        binding.etFeedback.setOnTouchListener(DisallowInterceptTouchListener)

        feedbackModel.onShown()
        // Clicks within 500 ms of an accepted one are dropped, so a double tap sends the feedback
        // only once.
        binding.btnContinue.clicks()
            .throttleFirst(500L)
            .onEach {
                // A null text becomes "" through orEmpty, so sendFeedback always gets a string.
                feedbackModel.sendFeedback(
                    text = binding.etFeedback.text?.toString().orEmpty(),
                    hasCompliance = binding.cbxChatCompliance.isChecked,
                )
                dismiss()
            }
            .launchIn(lifecycleScope)
    }
}
