/*
 * Reports the centred item of a list snapped by WheelSnapHelper, either on every scroll step or
 * only when scrolling stops, and filters out repeats.
 */
package app.home.screen.recycler

import androidx.recyclerview.widget.RecyclerView

/** Tells the listener the position of the snapped item each time it changes: while scrolling, or when the list comes to rest. */
class ScrollStateListener(
    private val snapHelper: WheelSnapHelper,
    private val notifyMode: NotifyMode,
    private val listener: (Int) -> Unit
) : RecyclerView.OnScrollListener() {
    enum class NotifyMode { NOTIFY_ON_SCROLL, NOTIFY_ON_SCROLL_STATE_IDLE }

    /**
     * Starts at NO_POSITION, so the first real snapped position is always reported.
     */
    private var position = RecyclerView.NO_POSITION

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (notifyMode == NotifyMode.NOTIFY_ON_SCROLL) notifyIfChanged()
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (notifyMode == NotifyMode.NOTIFY_ON_SCROLL_STATE_IDLE && newState == RecyclerView.SCROLL_STATE_IDLE) notifyIfChanged()
    }

    private fun notifyIfChanged() {
        val snapped = snapHelper.snappedPosition()
        // Example: steps that snap to 3, 3, 4 call the listener with 3, then 4. A frame with no
        // snap view is skipped and keeps the last position.
        if (snapped != RecyclerView.NO_POSITION && snapped != position) {
            position = snapped
            listener(snapped)
        }
    }
}
