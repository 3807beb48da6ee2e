/*
 * Centres list items like a wheel. When any scroll ends, it smooth-scrolls the nearest item to the
 * centre. It can also bring a given position to the centre on request, laying that item out first
 * if needed. ScrollStateListener reads snappedPosition from here.
 */
package app.home.screen.recycler

import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

/** Snaps a list's items to its centre, like a wheel, and scrolls a given item there. */
class WheelSnapHelper : LinearSnapHelper() {
    var recyclerView: RecyclerView? = null

    /** Snaps the list again once it comes to rest after a scroll by code. */
    val mOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) snap(smooth = true)
        }
    }

    /** Keeps the list's own fling listener: snapping comes from mOnScrollListener alone. */
    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        this.recyclerView = recyclerView
        recyclerView?.addOnScrollListener(mOnScrollListener)
    }

    /** The adapter position of the item at the centre, or NO_POSITION. */
    fun snappedPosition(): Int {
        val layoutManager = recyclerView?.layoutManager ?: return RecyclerView.NO_POSITION
        return findSnapView(layoutManager)?.let(layoutManager::getPosition) ?: RecyclerView.NO_POSITION
    }

    fun scrollToPosition(position: Int, smooth: Boolean) {
        val list = recyclerView ?: return
        val view = list.layoutManager?.findViewByPosition(position)
        // An item that isn't laid out has no view to measure. The list jumps there first, and the
        // call is repeated after the next layout pass.
        if (view == null) {
            list.scrollToPosition(position)
            list.post { scrollToPosition(position, smooth) }
            return
        }
        // The distance from the view's centre to the list's centre, as x and y. The non-null
        // assertions rely on a layout manager being set and the helper returning an array.
        val (dx, dy) = calculateDistanceToFinalSnap(list.layoutManager!!, view)!!.let { it[0] to it[1] }
        if (smooth) list.smoothScrollBy(dx, dy) else list.scrollBy(dx, dy)
    }

    private fun snap(smooth: Boolean) {
        val position = snappedPosition()
        // Called from the idle listener, so a scroll that ends off-centre is followed by a smooth
        // scroll to the nearest item.
        if (position != RecyclerView.NO_POSITION) scrollToPosition(position, smooth)
    }
}
