/*
 * Bottom sheet that asks the user whether to continue or close a lesson, with its title,
 * description, button text and image taken from the arguments bundle. requireArguments throws when
 * there are no arguments, and any missing string leaves the layout's own text. Each button
 * publishes a fragment result under KEY carrying CONTINUE or CLOSE and then dismisses the sheet.
 */
package app.dialogs.closelesson

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.updatePadding
import androidx.fragment.app.setFragmentResult
import app.ui.dialog.BottomSheetBase
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.R
import learn.english.lango.databinding.DialogCloseLessonBinding

class CloseLessonDialog :
    BottomSheetBase(R.layout.dialog_close_lesson) {

    private val binding by viewBinding { fragment ->
        DialogCloseLessonBinding.bind(fragment.requireView())
    }

    /**
     * Only the bottom inset is used, with space_regular added on top of it.
     */
    override fun setBottomPadding(left: Int, top: Int, right: Int, bottom: Int) {
        binding.root.updatePadding(
            bottom = bottom + resources.getDimensionPixelSize(R.dimen.space_regular)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val safeArgs = requireArguments()
        with(binding) {
            safeArgs.getString(TITLE)?.let {
                tvTitle.text = it
            }
            safeArgs.getString(SUBTITLE)?.let {
                tvDescription.text = it
            }
            safeArgs.getString(BTN_CONTINUE)?.let {
                btnContinue.text = it
            }
            // A missing image id reads as -1, and only a positive id replaces the layout's image.
            safeArgs.getInt(IMAGE_RESOURCE, -1).also { resId ->
                if (resId > 0) {
                    ivCorgi.setImageResource(resId)
                }
            }
        }

        with(binding) {
            btnContinue.setOnClickListener {
                sendResultAndDismiss(this@CloseLessonDialog, CONTINUE)
            }
            btnClose.setOnClickListener {
                sendResultAndDismiss(this@CloseLessonDialog, CLOSE)
            }
        }
    }

    companion object {
        /**
         * The result bundle holds the code under RESULT_CODE and is set before dismiss is called.
         */
        fun sendResultAndDismiss(
            dialog: CloseLessonDialog,
            code: Int
        ) = dialog.setFragmentResult(
            KEY,
            bundleOf(
                RESULT_CODE to code
            )
        ).also {
            dialog.dismiss()
        }

        const val KEY = "close_lesson_key"
        const val RESULT_CODE = "btn_code"
        const val CLOSE = 2
        const val CONTINUE = 1

        const val TITLE = "title"
        const val SUBTITLE = "subtitle"
        const val BTN_CONTINUE = "btn_continue"
        const val IMAGE_RESOURCE = "image_resource"
    }
}
