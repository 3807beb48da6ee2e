/*
 * Shows a weekday label inside a circle that switches between a selected, accent-filled look and
 * an unselected, outlined look. updateSelection picks the drawable, tint and text colour for each
 * case. Its animated path hands the tint and text colour to two ValueAnimators instead, which are
 * only built the first time they are needed.
 */
package learn.english.lango.utils.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import learn.english.lango.databinding.ViewDayBinding
import app.ui.dialog.DayAccentAnimator
import app.ui.dialog.DaySurfaceAnimator
import androidx.core.content.ContextCompat
import learn.english.lango.R
import learn.english.lango.utils.extensions.themeColor

class DayView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val binding: ViewDayBinding
    private val backgroundAnimator = lazy(DayAccentAnimator(this, context))
    private val textAnimator = lazy(DaySurfaceAnimator(this, context))
    private val backgroundColorAnimator: ValueAnimator get() = backgroundAnimator.value
    private val textColorAnimator get() = textAnimator.value

    init {
        LayoutInflater.from(context).inflate(R.layout.view_day, this)
        binding = ViewDayBinding.bind(this)
        // Starts in the unselected, unanimated state, so a fresh view shows the outlined circle
        // with surface-coloured text.
        updateSelection(isSelected = false, animated = false)
    }

    var weekdayTitle: String = ""
        set(value) {
            binding.tvWeekday.text = value
            field = value
        }

    fun updateSelection(isSelected: Boolean, animated: Boolean) {
        val selectionBg = ContextCompat.getDrawable(context, R.drawable.bg_circle)
        val selectableBg = ContextCompat.getDrawable(context, R.drawable.stroke_circle)

        // Animated selection only swaps the background and starts both animators, leaving tint and
        // text colour to them. The plain selected path sets the accent tint and its matching text
        // colour at once.
        if (isSelected && animated) {
            background = selectionBg
            backgroundColorAnimator.start()
            textColorAnimator.start()
        } else if (isSelected)  {
            background = selectionBg
            backgroundTintList = ColorStateList.valueOf(context.themeColor(R.attr.colorAccentVariant))
            binding.tvWeekday.setTextColor(context.themeColor(R.attr.colorOnAccentVariant))
        } else {
            // Clearing the tint drops any accent colour left by either selected path, so the
            // stroke circle is drawn untinted.
            backgroundTintList = null
            binding.tvWeekday.setTextColor(context.themeColor(R.attr.colorOnSurface))
            background = selectableBg
        }
    }
}
