/*
 * A vertical `LinearLayoutManager` that resizes every child so that `itemScreenCount` items fill
 * the visible area, with an optional fixed extra layout space.
 */
package learn.english.lango.utils

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ItemCountLinearLayoutManager(
    context: Context,
    private val itemScreenCount: Int,
    private val extraLayoutSpace: Int = -1
) : LinearLayoutManager(context, RecyclerView.VERTICAL, false) {

    // Sizes each item so that itemScreenCount items fill the visible area
    override fun checkLayoutParams(lp: RecyclerView.LayoutParams): Boolean {
        if (orientation == RecyclerView.HORIZONTAL) {
            // For example, a width of 1080 with no padding and `itemScreenCount` of 3 gives each
            // item 360.
            lp.width = (width - paddingStart - paddingEnd) / itemScreenCount
        } else {
            // For example, a height of 1000, no padding, margins of 20 and 20 and a count of 4
            // give (1000 - 40) / 4 = 240.
            lp.height =
                (height - paddingTop - paddingBottom - lp.topMargin - lp.bottomMargin) / itemScreenCount
        }
        return true
    }

    /**
     * The value -1 means "use the default extra space".
     */
    override fun getExtraLayoutSpace(state: RecyclerView.State): Int =
        if (extraLayoutSpace == -1) super.getExtraLayoutSpace(state) else extraLayoutSpace
}
