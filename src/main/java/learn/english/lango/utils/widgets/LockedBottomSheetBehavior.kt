/*
 * Makes a bottom sheet that the user cannot drag, fling or move by scrolling nested content. Every
 * touch and nested-scroll callback is overridden to refuse the gesture, so the sheet only changes
 * state when code sets it. The no-argument constructor is for creation in code, and the
 * two-argument one is for inflation from layout XML.
 */
package learn.english.lango.utils.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior

class LockedBottomSheetBehavior<V : View> : BottomSheetBehavior<V> {
    constructor()
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent) = false
    override fun onTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent) = false
    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, directTargetChild: View, target: View, axes: Int, type: Int) = false
    /**
     * Left empty so that nothing is consumed and the sheet never moves by dy.
     */
    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
    }

    override fun onNestedPreFling(coordinatorLayout: CoordinatorLayout, child: V, target: View, velocityX: Float, velocityY: Float) = false
    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View, type: Int) {
    }
}
