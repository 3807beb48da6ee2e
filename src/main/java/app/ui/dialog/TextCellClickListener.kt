/*
 * Click listener that fires the cell's listener only when the container is clickable or clicks are
 * enabled, and no animator set is running. A null animator set counts as not running.
 */
package app.ui.dialog

import android.view.View
import learn.english.lango.utils.widgets.TextCellView

class TextCellClickListener(
    private val cellView: TextCellView
) : View.OnClickListener {
    override fun onClick(view: View) {
        if ((
            cellView.cellContainer.isClickable ||
                cellView.clickEnabled
            ) &&
            cellView.animatorSet?.isRunning != true
        ) cellView.listener?.invoke()
    }
}
