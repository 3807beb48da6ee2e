/*
 * Inflates a vertical card with an image, a title and a radio button, and lets callers replace the
 * image or title and toggle the radio button. The styled attributes are read once in the
 * constructor. Each later setter writes straight to its inflated view.
 */
package learn.english.lango.utils.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import learn.english.lango.databinding.ViewAppearanceModeBinding
import learn.english.lango.R

class AppearanceModeView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val binding: ViewAppearanceModeBinding

    init {
        LayoutInflater.from(context).inflate(R.layout.view_appearance_mode, this)
        binding = ViewAppearanceModeBinding.bind(this)
        orientation = VERTICAL

        // Index 1 of the styleable holds the title and index 0 the image. A missing title becomes
        // an empty string, and a missing image leaves the layout's own drawable in place.
        val array = context.obtainStyledAttributes(attrs, R.styleable.AppearanceModeView)
        setTitle(array.getString(1) ?: "")
        array.getDrawable(0)?.let(::setImage)
        array.recycle()
    }

    fun setChecked(isChecked: Boolean) {
        binding.radioButton.isChecked = isChecked
    }

    fun setImage(image: Drawable) {
        binding.image.setImageDrawable(image)
    }

    fun setImage(@DrawableRes image: Int) {
        binding.image.setImageResource(image)
    }

    fun setTitle(title: String) {
        binding.title.text = title
    }

    fun setTitle(@StringRes title: Int) {
        binding.title.setText(title)
    }
}
