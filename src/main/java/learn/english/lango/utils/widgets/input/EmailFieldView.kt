/*
 * Turns the shared input view into an email field with an email keyboard, icon and helper text,
 * then swaps icon and helper state as text changes and validation results arrive. onTextChanged
 * hides the helper, resets the icon tint and shows a clickable close icon while text exists or the
 * email icon when empty. setValidationStatus shows a check on Valid, or the helper and error
 * colors on Invalid. Error colors and the style reset in clearInput both wait until the field has
 * lost focus.
 */
package learn.english.lango.utils.widgets.input

import android.content.Context
import android.content.res.ColorStateList
import android.text.InputType
import android.util.AttributeSet
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import learn.english.lango.R
import learn.english.lango.domain.model.ValidationStatus
import learn.english.lango.ui.dialog.input.BaseInputView

class EmailFieldView(context: Context, attrs: AttributeSet?) : BaseInputView(context, attrs, 0) {

    init {
        binding.run {
            tvLabel.setText(R.string.auth_field_email)
            // The text class combined with the email-address variation asks the keyboard for an
            // email layout.
            etField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            ivIcon.isVisible = true
            ivIcon.setImageResource(R.drawable.ic_email)
            tvHelperText.setText(R.string.auth_field_email_validation)
        }
    }

    /**
     * Idle and any other status hit the empty branch, so the icon and helper stay as they were.
     */
    override fun setValidationStatus(status: ValidationStatus) {
        when (status) {
            ValidationStatus.Valid -> {
                binding.ivIcon.run {
                    setImageResource(R.drawable.ic_check)
                    // The check icon is made non-clickable, unlike the close icon that typing
                    // makes clickable.
                    isClickable = false
                    imageTintList = ColorStateList.valueOf(iconValidColor)
                }
                // isInvisible keeps the helper's space in the layout, so the field does not shift
                // when it hides.
                binding.tvHelperText.isInvisible = true
            }

            ValidationStatus.Invalid -> {
                binding.tvHelperText.isVisible = true

                // Error colors are applied only when the field lacks focus, so the user is not
                // shown red styling while still typing.
                if (binding.etField.hasFocus().not()) {
                    binding.etField.run {
                        backgroundTintList = ColorStateList.valueOf(backgroundErrorColor)
                        setTextColor(inputTextColorError)
                    }
                }
            }

            else -> {}
        }
    }

    override fun clearInput() {
        binding.etField.setText("")

        // The style reset follows the same focus rule as the error styling in setValidationStatus.
        if (binding.etField.hasFocus().not()) {
            resetInputStyle()
        }
    }

    override fun onTextChanged(value: String) {
        super.onTextChanged(value)
        // The helper hides on every edit and comes back only through an Invalid status.
        binding.tvHelperText.isInvisible = true

        // Resetting the tint undoes the valid color left by the check icon.
        binding.ivIcon.imageTintList = ColorStateList.valueOf(iconDefaultColor)

        // The icon is clickable only while there is text to act on; an empty field shows the
        // non-clickable email icon.
        if (value.isNotEmpty()) {
            binding.ivIcon.run {
                setImageResource(R.drawable.ic_close)
                isClickable = true
            }
        } else {
            binding.ivIcon.run {
                setImageResource(R.drawable.ic_email)
                isClickable = false
            }
        }
    }
}
