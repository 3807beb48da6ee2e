package learn.english.lango.utils.recycler

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Space before each item but the first (horizontal), above each item (top), before the first and after the last. */
class SpacingItemDecoration(
    private val horizontal: Int = 0,
    private val top: Int = 0,
    private val first: Int = 0,
    private val last: Int = 0,
    private val topSpace: Int = top
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        outRect.left = if (position == 0) first else horizontal
        outRect.right = if (position == state.itemCount - 1) last else 0
        outRect.top = topSpace
    }
}
