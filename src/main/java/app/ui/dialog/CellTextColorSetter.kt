/*
 * Function object that applies the given color to a text cell's title text.
 */
package app.ui.dialog

import learn.english.lango.utils.widgets.TextCellView

class CellTextColorSetter(
    private val cellView: TextCellView
) : (Int) -> Unit {
    override fun invoke(color: Int) {
        cellView.binding.run {
            title.setTextColor(color)
        }
    }
}
