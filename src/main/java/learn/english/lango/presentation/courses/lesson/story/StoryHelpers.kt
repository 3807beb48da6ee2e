/*
 * Connects the story screen to Android's view classes through comparators, observers, listeners,
 * runnables and RecyclerView helpers, each doing one step for a StoryFragment or a view. The
 * scrolling runnable looks the list up by id only when it runs, and does nothing once the fragment
 * has no view.
 */
package learn.english.lango.presentation.courses.lesson.story

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import learn.english.lango.domain.model.userstory.StoryLine
import learn.english.lango.R
import learn.english.lango.utils.extensions.dp

/** The story's lines in the order they are told. */
class StoryOrder : Comparator<StoryLine> {
    /**
     * Sorts by ascending position, so a lower position comes earlier.
     */
    override fun compare(first: StoryLine, second: StoryLine) = first.position.compareTo(second.position)
}

/** Puts the selected line's translation in the popup. */
class ViewObserver(private val itemView: View) : Observer<String> {
    override fun onChanged(value: String) {
        itemView.findViewById<TextView>(R.id.tvTranslation)!!.text = value
    }
}

/** The translation closed: the line is no more selected. */
class PopupDismissListener(private val fragment: StoryFragment) : PopupWindow.OnDismissListener {
    override fun onDismiss() = fragment.onTranslationDismissed()
}

/** Scrolls the story to its newest line. */
class StoryScroller(fragment: StoryFragment, context: Context) : LinearSmoothScroller(context)

class ScrollRunnable(private val scroller: StoryScroller, private val fragment: StoryFragment) : Runnable {
    override fun run() {
        fragment.view?.findViewById<RecyclerView>(R.id.storyRecycler)?.layoutManager?.startSmoothScroll(scroller)
    }
}

/** Space between the story's lines. */
class StoryItemDecoration(fragment: StoryFragment) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only the top is set, so every row, the first included, gets 8 dp above it and nothing
        // below.
        outRect.top = 8.dp
    }
}

/** The end of the story slides up into place. */
class StoryPreDraw(private val root: View, fragment: StoryFragment) : Runnable {
    override fun run() {
        // Starting one full height below and animating to 0 over 300 ms makes the view rise into
        // place. The height must already be measured, or the offset is 0 and nothing moves.
        root.translationY = root.height.toFloat()
        root.animate().translationY(0f).setDuration(300L).start()
    }
}
