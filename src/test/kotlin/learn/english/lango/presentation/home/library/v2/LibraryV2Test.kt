/*
 * Drives the home screen's library tab under Robolectric against the test backend. Each test
 * launches home, can run a hook, then selects the library tab and waits for its three top-level
 * rows. Helpers find cards by title, including cards nested in horizontal lists, and tap them on
 * the main thread while advancing the main looper. Assertions read the root navigation
 * controller's destination and arguments, and the bookmarks and last-read chapters the backend
 * stored.
 */
package learn.english.lango.presentation.home.library.v2

import android.content.Context
import learn.english.lango.StandInTest
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.io.File
import java.time.Duration
import learn.english.lango.BuildConfig
import learn.english.lango.R
import learn.english.lango.domain.model.ReaderContentParams
import learn.english.lango.idleUntil
import learn.english.lango.launchHome
import learn.english.lango.rootNav
import learn.english.lango.shownFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.BackendStandIn

/** The library of graph_home_v2, its lists and its book details, on the backend stand-in's seed library. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class LibraryV2Test : StandInTest() {

    @Before fun useLibraryV2() {
        // Runs before each test body launches the app, so the app reads library_type as V2 from
        // its start. commit writes synchronously, whereas apply could still be pending at launch.
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("library", 0).edit().putString("library_type", "V2").commit()
    }


    /**
     * The view of the fragment that shownFragment returns when no host is given; requireView
     * throws if that fragment has no view yet.
     */
    private fun screen() = app.shownFragment().requireView()

    /** Taps the view; the screens debounce their taps, so the clock moves on past that. */
    private fun click(view: View) {
        // The click runs inside onActivity so it happens on the main thread, and the idle
        // afterwards also runs whatever the click posted.
        app.onActivity { view.performClick() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    }

    /**
     * Only the children currently laid out, not every adapter item, so rows scrolled off screen
     * are not included.
     */
    private fun RecyclerView.items() = (0 until childCount).map { getChildAt(it) }

    /**
     * Null when the view has no child with that id, so callers using mapNotNull skip rows without
     * a section title.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

    /**
     * Replaces each row that has a nested rvContentItems list with that list's cards and keeps
     * other rows as they are, then returns the first with a matching title. It throws
     * NoSuchElementException when no laid-out card has that title.
     */
    private fun RecyclerView.card(title: String) =
        items().flatMap { row -> row.findViewById<RecyclerView>(R.id.rvContentItems)?.items() ?: listOf(row) }.first { it.text(R.id.tvContentTitle) == title }

    /**
     * The hook runs after launch but before the tab is selected. The last test uses it to wait for
     * the download and close the backend, so the tab must load without it.
     */
    private fun libraryTab(beforeOpening: () -> Unit = {}): RecyclerView {
        app = launchHome()
        beforeOpening()
        app.onActivity { it.findViewById<BottomNavigationView>(R.id.bottomNavigation)!!.selectedItemId = R.id.library }
        return shownList()
    }

    private fun shownList(): RecyclerView {
        // The safe calls keep the condition false, rather than throwing, while the fragment, its
        // view or rvLibrary is not there yet. It becomes true once three rows are laid out.
        idleUntil { (app.shownFragment(R.id.navHostContainerHome) as? LibraryFragment)?.view?.findViewById<RecyclerView>(R.id.rvLibrary)?.childCount == 3 }
        return app.shownFragment(R.id.navHostContainerHome).requireView().findViewById(R.id.rvLibrary)!!
    }

    @Test fun libraryRowsOpenABookToggleABookmarkAndSeeAll() {
        val list = libraryTab()
        // Section titles come only from rows that have tvSectionTitle, so the expected list is
        // exactly Books then Articles, in that order.
        assertEquals(listOf("Books", "Articles"), list.items().mapNotNull { it.text(R.id.tvSectionTitle) })
        click(list.card("How to order a coffee").findViewById(R.id.ivBookmark)!!)
        // The tap must both reach the backend, which then stores only item 4, and mark the card's
        // bookmark icon as selected.
        idleUntil { backend.bookmarks.getValue("") == setOf(4) && list.card("How to order a coffee").findViewById<View>(R.id.ivBookmark)!!.isSelected }
        click(list.card("The Little Prince"))
        assertEquals(R.id.bookDetailsV2, app.rootNav.currentDestination!!.id)
        // Tapping The Little Prince opens the details with bookId 2 in the back stack entry's
        // arguments.
        assertEquals(2, app.rootNav.currentBackStackEntry!!.arguments!!.getInt("bookId"))
        app.onActivity { app.rootNav.popBackStack() }
        // After the pop the list is waited for and looked up again, and the later taps use this
        // fresh reference.
        val rows = shownList()
        // Back from there, a tap is taken once.
        click(rows.card("How to order a coffee").findViewById(R.id.ivBookmark)!!)
        idleUntil { !rows.card("How to order a coffee").findViewById<View>(R.id.ivBookmark)!!.isSelected }
        // The short wait after the icon flips gives a duplicated toggle time to reach the backend.
        // That would put item 4 back in the set and fail the next check.
        Thread.sleep(300)
        assertEquals(emptySet<Int>(), backend.bookmarks.getValue(""))
        // See all on the Books row opens libraryCategory, whose list holds the two books under the
        // title Books.
        click(rows.items().first { it.text(R.id.tvSectionTitle) == "Books" }.findViewById(R.id.seeAll)!!)
        assertEquals(R.id.libraryCategory, app.rootNav.currentDestination!!.id)
        val books = screen().findViewById<RecyclerView>(R.id.rvLibrary)!!
        idleUntil { books.childCount == 2 }
        assertEquals("Books", screen().text(R.id.title))
    }

    @Test fun myListShowsTheBookmarksAndRemovesOneUntilItIsEmpty() {
        backend.bookmarks[""] = mutableSetOf(1)
        click(libraryTab().rootView.findViewById(R.id.ivBookmark)!!)
        assertEquals(R.id.libraryCategory, app.rootNav.currentDestination!!.id)
        val list = screen().findViewById<RecyclerView>(R.id.rvLibrary)!!
        idleUntil { list.childCount == 1 }
        click(list.card("Alice in Wonderland").findViewById(R.id.ivBookmark)!!)
        idleUntil { screen().findViewById<View>(R.id.btnEmptyStateAction)!!.isShown }
        assertEquals(emptySet<Int>(), backend.bookmarks.getValue(""))
        click(screen().findViewById(R.id.btnEmptyStateAction)!!)
        assertEquals(R.id.home, app.rootNav.currentDestination!!.id)
    }

    @Test fun bookDetailsListTheChaptersLockThePremiumOneAndReadFromTheLastRead() {
        backend.lastReadChapters[""] = mutableMapOf(1 to 12)
        click(libraryTab().card("Alice in Wonderland"))
        val chapters = screen().findViewById<RecyclerView>(R.id.rvChapters)!!
        idleUntil { chapters.childCount == 3 }
        val start = screen().findViewById<TextView>(R.id.btnStartReading)!!
        assertEquals("Continue reading", start.text.toString())
        assertEquals("Intermediate", screen().text(R.id.tvLevel))
        click(chapters.items()[2])
        assertEquals(R.id.payment, app.rootNav.currentDestination!!.id)
        app.onActivity { app.rootNav.popBackStack() }
        click(screen().findViewById(R.id.btnStartReading)!!)
        idleUntil { app.rootNav.currentDestination!!.id == R.id.reader }
        val params = app.rootNav.currentBackStackEntry!!.arguments!!.getParcelable<ReaderContentParams.ChapterParams>("readerContentParams")!!
        assertEquals(listOf(12, 2, 1), listOf(params.id, params.number, params.chapterPosition.position))
        app.onActivity { app.rootNav.popBackStack() }
        click(screen().findViewById<RecyclerView>(R.id.rvChapters)!!.items()[0])
        idleUntil { app.rootNav.currentDestination!!.id == R.id.reader && backend.lastReadChapters.getValue("")[1] == 11 }
    }

    @Test fun aBookThatCannotLoadOffersARetry() {
        val list = libraryTab()
        backend.close()
        click(list.card("The Little Prince"))
        idleUntil { screen().findViewById<View>(R.id.btnEmptyStateAction)!!.isShown }
        assertFalse(screen().findViewById<View>(R.id.btnStartReading)!!.isShown)
        BackendStandIn(BuildConfig.BASE_URL).use {
            click(screen().findViewById(R.id.btnEmptyStateAction)!!)
            idleUntil { screen().findViewById<RecyclerView>(R.id.rvChapters)!!.childCount == 2 }
            assertTrue(screen().findViewById<View>(R.id.btnStartReading)!!.isShown)
        }
    }

    @Test fun theLibraryDownloadedAtTheStartShowsWithoutTheBackendAndIsRefreshedWeekly() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        libraryTab {
            idleUntil {
                File(context.filesDir, "library.json").isFile &&
                    WorkManager.getInstance(context).getWorkInfosByTag("download_library_worker_weekly").get().any { it.state == WorkInfo.State.ENQUEUED }
            }
            backend.close()
        }
    }
}
