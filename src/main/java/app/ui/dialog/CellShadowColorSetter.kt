/*
 * Function object that gives both the ambient and the spot shadow of a text cell's background the
 * given color.
 */
package app.ui.dialog

import android.os.Build
import learn.english.lango.utils.widgets.TextCellView

class CellShadowColorSetter(
    private val cellView: TextCellView
) : (Int) -> Unit {
    override fun invoke(color: Int) {
        cellView.binding.run {
            // These outline shadow color setters exist only from API 28. On older devices the call
            // does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                viewBackground.outlineAmbientShadowColor = color
                viewBackground.outlineSpotShadowColor = color
            }
        }
    }
}
