/*
 * Wraps a Material Slider with an image, a title and a text showing the current value against the
 * maximum. Changes from dragging and from code both reach onValueChange. It forwards the value to
 * onProgressChanged and refreshes the text.
 */
package learn.english.lango.utils.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import learn.english.lango.databinding.ViewGoalSeekbarBinding
import com.google.android.material.slider.Slider
import learn.english.lango.R

class GoalSeekBar(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs), Slider.OnChangeListener {

    private val binding: ViewGoalSeekbarBinding

    init {
        LayoutInflater.from(context).inflate(R.layout.view_goal_seekbar, this)
        binding = ViewGoalSeekbarBinding.bind(this)
        binding.slider.addOnChangeListener(this)
        attrs?.let {
            context.obtainStyledAttributes(it, R.styleable.GoalSeekBar).apply {
                binding.ivImage.setImageResource(getResourceId(0, 0))
                binding.tvTitle.text = getText(1)
                recycle()
            }
        }
    }

    var onProgressChanged: ((Float) -> Unit)? = null

    override fun onValueChange(slider: Slider, value: Float, fromUser: Boolean) {
        onProgressChanged?.invoke(value)
        updateValueText(value.toInt())
    }

    var currentProgress: Float
        set(value) = with(binding.slider) {
            // When the value changes, setValue also fires onValueChange. onProgressChanged then
            // runs, and the text is refreshed a second time by the next line.
            setValue(value)
            updateValueText(value.toInt())
        }
        get() = binding.slider.value

    var maxProgress: Float
        get() = binding.slider.valueTo
        set(value) {
            // The text reads valueTo only when it refreshes. Set maxProgress before
            // currentProgress for the label to show the new limit.
            binding.slider.valueTo = value
        }

    private fun updateValueText(value: Int) {
        // Both numbers are truncated: a value of 12.7 with valueTo 30.0 passes 12 and 30 to the
        // format string.
        binding.tvGradeValue.text = context.getString(
            R.string.seekbar_goal_progress,
            value,
            binding.slider.valueTo.toInt()
        )
    }
}
