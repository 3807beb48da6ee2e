/*
 * Function object that sets a text cell's background tint to the given color, wrapped as a
 * single-state ColorStateList.
 */
package app.ui.dialog

import android.content.res.ColorStateList
import learn.english.lango.utils.widgets.TextCellView

class CellBackgroundTintSetter(
    private val cellView: TextCellView
) : (Int) -> Unit {
    override fun invoke(color: Int) {
        cellView.binding.run {
            viewBackground.backgroundTintList =
                ColorStateList.valueOf(color)
        }
    }
}
