/*
 * A text option whose look follows the view's selected flag, set from an IDLE or SELECTED state.
 */
package learn.english.lango.utils.widgets.courses

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView

/** An option of an exercise, idle or picked. */
class CourseOptionView(context: Context) : AppCompatTextView(context) {
    enum class State { IDLE, SELECTED }

    fun setState(state: State) {
        // isSelected switches selector-based drawables and colours to their selected entries.
        isSelected = state == State.SELECTED
    }
}
