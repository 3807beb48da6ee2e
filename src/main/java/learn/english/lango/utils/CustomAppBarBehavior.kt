/*
 * An app bar behavior that the user cannot drag directly and that skips the non-touch nested
 * scroll following a fling with non-positive vertical velocity. `onNestedFling` records the
 * fling's direction in `scrollDirection`. The next `onStartNestedScroll` reads that value once and
 * then clears it.
 */
package learn.english.lango.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.google.android.material.appbar.AppBarLayout

class CustomAppBarBehavior(context: Context, attrs: AttributeSet?) : AppBarLayout.Behavior(context, attrs) {
    private var scrollDirection: ScrollDirection? = null

    init {
        // The drag callback rejects every drag, so the app bar moves only through nested
        // scrolling.
        setDragCallback(NoDragCallback())
    }

    override fun onStartNestedScroll(
        parent: CoordinatorLayout,
        child: AppBarLayout,
        directTargetChild: View,
        target: View,
        nestedScrollAxes: Int,
        type: Int
    ): Boolean {
        // Non-touch scrolling right after an upward fling is ignored
        val isAfterFling = type == ViewCompat.TYPE_NON_TOUCH && scrollDirection == ScrollDirection.TOP

        var accepted = false
        if (!isAfterFling) {
            accepted = super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type)
        }

        // Clearing the direction after each start means a recorded fling affects only the next
        // nested scroll that starts.
        scrollDirection = null

        return accepted
    }

    override fun onNestedFling(
        coordinatorLayout: CoordinatorLayout,
        child: AppBarLayout,
        target: View,
        velocityX: Float,
        velocityY: Float,
        consumed: Boolean
    ): Boolean {
        // A velocity of zero counts as `TOP`. Returning false leaves the fling unconsumed.
        scrollDirection = if (velocityY > 0) ScrollDirection.DOWN else ScrollDirection.TOP

        return false
    }

    class NoDragCallback : AppBarLayout.Behavior.DragCallback() {
        override fun canDrag(appBarLayout: AppBarLayout): Boolean = false
    }

    enum class ScrollDirection { DOWN, TOP }
}
