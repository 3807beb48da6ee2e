/*
 * Turns the shared input view into a password field with masked text, a lock icon and a helper
 * line that either stays visible as a rule hint or appears only on errors. Once text exists, the
 * icon becomes a show/hide toggle. onTextChanged sets it through updateToggleIcon, and clearInput
 * flips the masking and then syncs the icon again. Both read the current transformation method by
 * comparing it with the PasswordTransformationMethod singleton. setValidationStatus chooses a
 * drawable, text color and tint for each status and lets shouldShowHintAlways decide whether the
 * helper is shown.
 */
package learn.english.lango.utils.widgets.input

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.InputType
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import learn.english.lango.R
import learn.english.lango.domain.model.ValidationStatus
import learn.english.lango.ui.dialog.input.BaseInputView

class PasswordFieldView(context: Context, attrs: AttributeSet?) : BaseInputView(context, attrs, 0) {

    /**
     * When true, the helper stays visible for every status; when false, only Invalid shows it and
     * typing hides it. The setter applies the new visibility at once.
     */
    var shouldShowHintAlways = true

        set(value) {
            field = value
            binding.tvHelperText.isInvisible = field.not()
        }

    init {
        binding.run {
            tvLabel.setText(R.string.auth_field_password)
            etField.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
            // Masking comes from this transformation method, and updateToggleIcon and clearInput
            // compare against the same getInstance singleton.
            etField.transformationMethod = PasswordTransformationMethod.getInstance()
            ivIcon.isVisible = true
            ivIcon.setImageResource(R.drawable.ic_lock)

            tvHelperText.run {
                setText(R.string.auth_field_password_validation)
                // The initial look uses the secondary text color, while an Idle status set later
                // uses the primary color.
                setTextColor(textColorSecondary)
                setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_input_idle, 0, 0, 0)
                compoundDrawableTintList = ColorStateList.valueOf(textColorSecondary)
                setTypeface(null, Typeface.NORMAL)
                isVisible = true
            }
        }
    }

    /**
     * While masked, the icon offers "show"; while the text is revealed through
     * HideReturnsTransformationMethod, it offers "hide".
     */
    fun updateToggleIcon() = binding.run {
        if (etField.transformationMethod == PasswordTransformationMethod.getInstance()) {
            ivIcon.setImageResource(R.drawable.ic_show_password)
        } else {
            ivIcon.setImageResource(R.drawable.ic_hide_password)
        }
    }

    override fun setValidationStatus(status: ValidationStatus) {
        // Each branch yields a drawable, a text color and a tint. Valid passes a null tint, which
        // clears the compound drawable tint so the drawable keeps its own colors.
        val (drawableResId, textColor, tintColor) = when (status) {
            ValidationStatus.Idle -> {
                Triple(R.drawable.ic_input_idle, textColorPrimary, textColorPrimary)
            }
            ValidationStatus.Valid -> {
                Triple(R.drawable.ic_input_correct, textColorPrimary, null)
            }
            ValidationStatus.Invalid -> {
                Triple(R.drawable.ic_input_error, textColorError, textColorError)
            }
        }

        // Field error colors are applied only when Invalid arrives after the field has lost focus.
        if (status == ValidationStatus.Invalid && binding.etField.hasFocus().not()) {
            binding.etField.run {
                backgroundTintList = ColorStateList.valueOf(backgroundErrorColor)
                setTextColor(inputTextColorError)
            }
        }

        binding.tvHelperText.run {
            setText(R.string.auth_field_password_validation)
            setTextColor(textColor)
            setCompoundDrawablesRelativeWithIntrinsicBounds(drawableResId, 0, 0, 0)
            // Bold marks only the Invalid state; every other status resets the helper to normal
            // weight.
            setTypeface(null, if (status == ValidationStatus.Invalid) Typeface.BOLD else Typeface.NORMAL)
            compoundDrawableTintList = tintColor?.let { ColorStateList.valueOf(it) }
        }

        // For example, with shouldShowHintAlways false, Valid hides the helper and Invalid shows
        // it; with true, the helper is shown for every status.
        val isVisible = shouldShowHintAlways || status == ValidationStatus.Invalid
        binding.tvHelperText.isInvisible = isVisible.not()
    }

    // Toggles between hidden and visible password
    override fun clearInput() {
        if (binding.etField.transformationMethod == PasswordTransformationMethod.getInstance()) {
            binding.etField.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            binding.etField.transformationMethod = PasswordTransformationMethod.getInstance()
        }

        // The icon is synced after the switch so it matches the new masking state.
        updateToggleIcon()
        // After the switch, the cursor is moved past the last character; a null text gives
        // position 0.
        binding.etField.setSelection(binding.etField.text?.length ?: 0)
    }

    override fun onTextChanged(value: String) = binding.run {
        // A forced hint survives typing; otherwise the helper hides until the next Invalid status.
        if (shouldShowHintAlways.not()) {
            tvHelperText.isInvisible = true
        }

        // Non-empty text turns the icon into the clickable toggle, and empty text restores the
        // plain, non-clickable lock.
        if (value.isNotEmpty()) {
            updateToggleIcon()
            ivIcon.isClickable = true
        } else {
            ivIcon.setImageResource(R.drawable.ic_lock)
            ivIcon.isClickable = false
        }
    }
}
