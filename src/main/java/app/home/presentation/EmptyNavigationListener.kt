/*
 * Stateless shared listener for bottom navigation that consumes a reselected item without any
 * handling.
 */
package app.home.presentation

import android.view.MenuItem
import com.google.android.material.bottomnavigation.BottomNavigationView

internal object EmptyNavigationListener : BottomNavigationView.OnNavigationItemReselectedListener {
    override fun onNavigationItemReselected(item: MenuItem) {
        // Reselecting the current item does nothing.
    }
}
