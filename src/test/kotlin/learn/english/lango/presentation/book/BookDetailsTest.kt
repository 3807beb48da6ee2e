/*
 * Checks a book's details screen against the data BackendStandIn serves. The first test opens the
 * book from the home library tab, downloads its chapters into filesDir/chapters, toggles the
 * bookmark and starts reading. The second opens a book by id through a global action and closes
 * the backend before downloading, so the download fails. The tall screen qualifier lets the lists
 * lay out all their rows, which the childCount checks rely on.
 */
package learn.english.lango.presentation.book

import android.os.Looper
import learn.english.lango.StandInTest
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import java.time.Duration
import learn.english.lango.R
import learn.english.lango.domain.model.ReaderContentParams
import learn.english.lango.idleUntil
import learn.english.lango.launchHome
import learn.english.lango.rootNav
import learn.english.lango.shownFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The book details of graph_home (v1), opened from its library tab, on the backend stand-in's seed library. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class BookDetailsTest : StandInTest() {


    private fun screen() = app.shownFragment().requireView()

    private fun click(id: Int) {
        app.onActivity { screen().findViewById<View>(id)!!.performClick() }
        // 400 ms of looper time lets the work a click posts with a delay run before the next
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    @Test fun bookDetailsDownloadTheFreeChaptersToggleTheBookmarkAndStartReading() {
        app = launchHome()
        app.onActivity { it.findViewById<BottomNavigationView>(R.id.bottomNavigation)!!.selectedItemId = R.id.library }
        // childCount counts only rows that are laid out, so all four library rows must be on
        // screen; view is null while the tab is still being created.
        idleUntil { app.shownFragment(R.id.navHostContainerHome).view?.findViewById<RecyclerView>(R.id.rvLibrary)?.childCount == 4 }
        app.onActivity { app.shownFragment(R.id.navHostContainerHome).requireView().findViewById<RecyclerView>(R.id.rvLibrary)!!.getChildAt(0).performClick() }
        idleUntil { app.rootNav.currentDestination!!.id == R.id.bookDetails && screen().findViewById<RecyclerView>(R.id.rvChapters)!!.childCount == 3 }
        assertEquals("Alice in Wonderland", screen().findViewById<TextView>(R.id.tvBookTitle)!!.text.toString())
        assertEquals("Start reading", screen().findViewById<TextView>(R.id.btnStartReading)!!.text.toString())

        click(R.id.ivDownloadAll)
        // filesDir is read on the main thread through onActivity, and the chapters folder is
        // expected inside it.
        val chapters = File(app.let { var dir: File? = null; it.onActivity { a -> dir = a.filesDir }; dir }, "chapters")
        // The download button hides, and only two of the three listed chapters are saved as files.
        idleUntil { !screen().findViewById<View>(R.id.ivDownloadAll)!!.isShown && chapters.list().orEmpty().size == 2 }
        assertEquals(setOf("11.json", "12.json"), chapters.list()!!.toSet())

        click(R.id.ivBookmark)
        idleUntil { backend.bookmarks.getValue("") == setOf(1) && screen().findViewById<View>(R.id.ivBookmark)!!.isSelected }

        click(R.id.btnStartReading)
        idleUntil { app.rootNav.currentDestination!!.id == R.id.reader }
        // The reader gets the chapter it opens through the readerContentParams argument of its
        // back stack entry.
        assertEquals(11, app.rootNav.currentBackStackEntry!!.arguments!!.getParcelable<ReaderContentParams.ChapterParams>("readerContentParams")!!.id)
        assertEquals(mapOf(1 to 11), backend.lastReadChapters.getValue(""))
    }

    @Test fun aFailedDownloadKeepsTheDownloadButton() {
        app = launchHome()
        // The global action with a bookId argument opens the details without going through the
        // library.
        app.onActivity { app.rootNav.navigate(R.id.global_action_open_book_details, android.os.Bundle().apply { putInt("bookId", 2) }) }
        idleUntil { screen().findViewById<RecyclerView>(R.id.rvChapters)!!.childCount == 2 }
        backend.close()
        click(R.id.ivDownloadAll)
        idleUntil { screen().findViewById<View>(R.id.ivDownloadAll)!!.isShown }
        // No chapter file is written for the failed download.
        assertFalse(File(screen().context.filesDir, "chapters/21.json").exists())
    }
}
