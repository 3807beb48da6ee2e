/*
 * Pads the view's bottom by the bottom inset of the system window.
 */
package app.core.main.presentation.home

import android.view.View
import android.view.WindowInsets

/** The bottom navigation keeps clear of the system bar by its bottom padding. */
object BottomNavInsetsListener : View.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
        // Left, top and right padding are kept. The insets are returned whole, so other views
        // still receive them.
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, insets.systemWindowInsetBottom)
        return insets
    }
}
