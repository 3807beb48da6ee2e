/*
 * A base view for a labelled text field: it inflates view_input into itself, forwards each text
 * change to an optional Listener, and paints the field in error or normal styles. Subclasses
 * decide how a ValidationStatus looks and what clearing means; a click on the icon calls
 * clearInput. Every text change and every gain of focus first resets the field's colours, so an
 * error from showError lasts only until the user types or focuses the field, while its helper text
 * stays shown.
 */
package learn.english.lango.ui.dialog.input

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import learn.english.lango.R
import learn.english.lango.databinding.ViewInputBinding
import learn.english.lango.domain.model.ValidationStatus

/** A labelled text field with an icon and a helper text that tells its validation. The icon acts by clearInput. */
abstract class BaseInputView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : LinearLayout(context, attrs, defStyleAttr) {
    fun interface Listener {
        fun onTextChanged(text: String)
    }

    val binding: ViewInputBinding

    /**
     * Colours are read once, when the view is built, from the context's resources.
     */
    val iconDefaultColor = ContextCompat.getColor(context, R.color.input_icon)
    val iconValidColor = ContextCompat.getColor(context, R.color.cell_correct)
    val backgroundErrorColor = ContextCompat.getColor(context, R.color.cell_error)
    val inputTextColorError = backgroundErrorColor
    val textColorError = backgroundErrorColor
    val textColorPrimary = ContextCompat.getColor(context, R.color.cell_text)
    val textColorSecondary = iconDefaultColor

    private var listener: Listener? = null

    init {
        orientation = VERTICAL
        // The layout is inflated into this view before bind, which looks up the views in it.
        LayoutInflater.from(context).inflate(R.layout.view_input, this)
        binding = ViewInputBinding.bind(this)
        binding.etField.doAfterTextChanged { onTextChanged(it.toString()) }
        binding.etField.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) resetInputStyle() }
        binding.ivIcon.setOnClickListener { clearInput() }
    }

    abstract fun setValidationStatus(status: ValidationStatus)

    abstract fun clearInput()

    /**
     * A subclass that overrides this keeps the style reset and the listener call only if it calls
     * super.
     */
    open fun onTextChanged(value: String) {
        resetInputStyle()
        listener?.onTextChanged(value)
    }

    fun getText() = binding.etField.text.toString()

    fun setText(text: String?) = binding.etField.setText(text)

    fun setLabel(@StringRes label: Int) = binding.tvLabel.setText(label)

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** The field in its error colours with the message below it. */
    fun showError(@StringRes message: Int) {
        binding.tvHelperText.run {
            setText(message)
            setTextColor(textColorError)
            isVisible = true
        }
        binding.etField.backgroundTintList = ColorStateList.valueOf(backgroundErrorColor)
        binding.etField.setTextColor(inputTextColorError)
    }

    /**
     * A null tint list brings back the background's own tint; the helper text is left as it is.
     */
    fun resetInputStyle() {
        binding.etField.backgroundTintList = null
        binding.etField.setTextColor(textColorPrimary)
    }
}
