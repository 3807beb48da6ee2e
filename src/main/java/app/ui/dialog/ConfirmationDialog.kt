/*
 * Base class for confirmation bottom sheets built on a fixed layout. Subclasses supply the title,
 * description, button labels and confirm action, and onViewCreated binds them into the view. The
 * description and the negative button are hidden when their text is null or empty. The negative
 * button closes the sheet. The positive button only calls onConfirm, so dismissing is left to the
 * subclass.
 */
package app.ui.dialog

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.R
import learn.english.lango.databinding.DialogConfirmationBinding
import learn.english.lango.utils.extensions.dpToPx

abstract class ConfirmationDialog : BottomSheetBase(R.layout.dialog_confirmation, false) {
    protected val binding by viewBinding(DialogConfirmationBinding::bind)

    abstract val title: CharSequence?
    abstract val description: CharSequence?
    abstract val positiveText: CharSequence?
    abstract val negativeText: CharSequence?

    abstract fun onConfirm()

    /**
     * Pads the binding root instead of the fragment view and adds 24 dp on top of the inset. For
     * example, a 48 px inset on a density-2 screen gives 48 + 48 = 96 px.
     */
    override fun setBottomPadding(
        left: Int, top: Int, right: Int, bottom: Int
    ) {
        binding.dialogRoot.run {
            setPadding(
                paddingLeft,
                paddingTop,
                paddingRight,
                bottom + dpToPx(24)
            )
        }
    }

    open fun close() = dismiss()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.run {
            tvTitle.text = title
            tvDescription.run {
                text = description
                isVisible = !description.isNullOrEmpty()
            }

            btnNegative.run {
                text = negativeText
                setOnClickListener {
                    close()
                }
                isVisible = !negativeText.isNullOrEmpty()
            }

            btnPositive.run {
                text = positiveText
                setOnClickListener {
                    onConfirm()
                }
            }
        }
    }

}
