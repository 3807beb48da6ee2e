/*
 * Click listener that forwards any click to the empty view's action callback. It does nothing
 * while that callback is null.
 */
package app.ui.dialog

import android.view.View
import learn.english.lango.utils.widgets.EmptyView

class EmptyViewClickListener(
    private val emptyView: EmptyView
) : View.OnClickListener {
    override fun onClick(view: View) {
        emptyView.onActionClick?.invoke()
    }
}
