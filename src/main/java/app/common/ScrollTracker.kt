/*
 * Keeps each nested list's layout state in memory, under the key its provider gives.
 * ScrollTrackingListener saves the state whenever the list stops scrolling, and restoreScroll puts
 * it back when a row is bound again. The states live only as long as the tracker does.
 */
package app.common

import android.os.Parcelable
import androidx.recyclerview.widget.RecyclerView

/** Keeps the scroll of nested lists by key, so that a recycled row shows where the user left it. */
class ScrollTracker {
    /**
     * Holds one state per key, so a later save under the same key replaces the earlier one.
     */
    private val states = mutableMapOf<String, Parcelable?>()

    /** Names the list whose scroll is kept. */
    interface ScrollKeyProvider {
        fun getScrollKey(): String?
    }

    fun saveScroll(list: RecyclerView, provider: ScrollKeyProvider) {
        // Nothing is kept when there is no key. When there is no layout manager, null is stored,
        // and restore treats that as no state.
        provider.getScrollKey()?.let { states[it] = list.layoutManager?.onSaveInstanceState() }
    }

    fun restoreScroll(list: RecyclerView, provider: ScrollKeyProvider) {
        val state = provider.getScrollKey()?.let { states[it] }
        // A list with no saved state goes to its first item, so a recycled row doesn't keep the
        // offset of the row it last showed. That covers no key, never saved, or saved as null.
        if (state != null) list.layoutManager?.onRestoreInstanceState(state) else list.scrollToPosition(0)
    }
}

/** Saves the list's scroll each time it comes to rest. */
class ScrollTrackingListener(private val tracker: ScrollTracker, private val provider: ScrollTracker.ScrollKeyProvider) :
    RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) tracker.saveScroll(recyclerView, provider)
    }
}
