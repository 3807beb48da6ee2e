package app.rating.dialog

import android.view.MotionEvent
import android.view.View

// Keeps the parent from intercepting touches until the finger is lifted
object DisallowInterceptTouchListener : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        view.parent.requestDisallowInterceptTouchEvent(true)
        if (event.action == MotionEvent.ACTION_UP) {
            view.parent.requestDisallowInterceptTouchEvent(false)
        }
        // Returning false lets the view still handle the event, such as scrolling its text.
        return false
    }
}
