/*
 * Tests home's library tab under Robolectric: listing items, bookmarking one, opening a book, and
 * retrying after a failed load. libraryTab selects the tab through the bottom navigation and waits
 * until it shows either rows or the empty-state button, so it serves both a loaded and a failed
 * tab. row finds a laid-out row by its title.
 */
package learn.english.lango.presentation.home.library

import android.os.Looper
import learn.english.lango.StandInTest
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import learn.english.lango.BuildConfig
import learn.english.lango.R
import learn.english.lango.idleUntil
import learn.english.lango.launchHome
import learn.english.lango.rootNav
import learn.english.lango.shownFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class LibraryTest : StandInTest() {


    /** Opens home's library tab, as a tap on it does; returns the tab's view once it shows something. */
    private fun libraryTab(): View {
        // Needs app to be launched already; it waits for home before selecting the tab.
        idleUntil { app.rootNav.currentDestination!!.id == R.id.home }
        app.onActivity { it.findViewById<BottomNavigationView>(R.id.bottomNavigation)!!.selectedItemId = R.id.library }
        idleUntil { app.shownFragment(R.id.navHostContainerHome) is LibraryFragment }
        val tab = app.shownFragment(R.id.navHostContainerHome).requireView()
        // Either condition ends the wait: a loaded list has rows, and a failed load shows the
        // empty-state button instead.
        idleUntil { tab.findViewById<RecyclerView>(R.id.rvLibrary)!!.childCount > 0 || tab.findViewById<View>(R.id.btnEmptyStateAction)!!.isShown }
        return tab
    }

    /**
     * Searches only laid-out children; first throws if no row has that title.
     */
    private fun RecyclerView.row(title: String) = (0 until childCount).map { getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvTitle)!!.text == title }

    private fun click(view: View) {
        app.onActivity { view.performClick() }
        // Runs only tasks already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun libraryListsTheItemsOpensOneAndTogglesItsBookmark() {
        app = launchHome()
        val list = libraryTab().findViewById<RecyclerView>(R.id.rvLibrary)!!
        assertEquals(4, list.adapter!!.itemCount)
        click(list.row("The Little Prince").findViewById(R.id.ivBookmark)!!)
        // The bookmark must be both stored on the backend and shown as activated on the row.
        idleUntil { backend.bookmarks.getValue("") == setOf(2) && list.row("The Little Prince").findViewById<View>(R.id.ivBookmark)!!.isActivated }
        click(list.row("Alice in Wonderland"))
        assertEquals(R.id.bookDetails, app.rootNav.currentDestination!!.id)
        // The book opened is passed to bookDetails in its bookId argument.
        assertEquals(1, app.rootNav.currentBackStackEntry!!.arguments!!.getInt("bookId"))
    }

    @Test fun aFailedLoadOffersARetryThatLoadsTheLibrary() {
        // Closed before launch so the first library load fails.
        backend.close()
        app = launchHome()
        val tab = libraryTab()
        assertTrue(tab.findViewById<View>(R.id.btnEmptyStateAction)!!.isShown)
        // A new server at the same base URL answers only while the retry runs inside use.
        BackendStandIn(BuildConfig.BASE_URL).use {
            click(tab.findViewById(R.id.btnEmptyStateAction)!!)
            idleUntil { tab.findViewById<RecyclerView>(R.id.rvLibrary)!!.run { isShown && childCount == 4 } }
        }
    }
}
