/*
 * Adds space around RecyclerView items. The amounts depend on the item's adapter position, and
 * they go along whichever axis the LinearLayoutManager lays out.
 */
package learn.english.lango.utils.recycler

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Along the list's own direction: space before each item but the first ([horizontal], the gap between items), before the
 * first and after the last; and space above each item (top).
 */
class SpacingItemDecoration(
    private val horizontal: Int = 0,
    private val top: Int = 0,
    private val first: Int = 0,
    private val last: Int = 0,
    private val topSpace: Int = top
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Position 0 gets first instead of the gap; e.g. horizontal=8, first=16 gives 16 before
        // item 0 and 8 before every other item.
        val before = if (position == 0) first else horizontal
        // With a single item, that item gets both first and last.
        val after = if (position == state.itemCount - 1) last else 0
        // A layout manager that is not a vertical LinearLayoutManager, or none at all, takes the
        // horizontal branch.
        if ((parent.layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.VERTICAL) {
            // In a vertical list topSpace adds to the before space.
            outRect.set(0, topSpace + before, 0, after)
        } else {
            outRect.set(before, topSpace, after, 0)
        }
    }
}
