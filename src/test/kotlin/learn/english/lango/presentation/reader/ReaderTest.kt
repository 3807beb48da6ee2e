/*
 * Each test opens the library tab of a freshly launched home screen and goes to the reader,
 * through the book's details when the item is a book. It then plays the page's part by calling the
 * WebView's "Reader" JavaScript interface directly. What the app does in answer is read from
 * Robolectric's shadow WebView (the last URL or HTML loaded), the popups and toolbar, and what
 * BackendStandIn recorded; app and backend come from StandInTest. A RecyclerView creates children
 * only for rows it lays out, so the row counts waited for depend on the tall screen set in
 * @Config.
 */
package learn.english.lango.presentation.reader

import android.os.Looper
import learn.english.lango.StandInTest
import android.speech.tts.TextToSpeech
import android.view.View
import android.webkit.WebView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Duration
import learn.english.lango.R
import learn.english.lango.idleUntil
import learn.english.lango.launchHome
import learn.english.lango.rootNav
import learn.english.lango.shownFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast

/** The reader, opened from the library (v1) and a book's details, on the backend stand-in's seed texts. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class ReaderTest : StandInTest() {


    private fun screen() = app.shownFragment().requireView()
    /**
     * Moves the main looper's clock on 400 ms, so delayed posts run as well as those already due.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    /**
     * The shadow records loads instead of rendering them, so tests read what the app asked the
     * page to do.
     */
    private fun web() = shadowOf(screen().findViewById<WebView>(R.id.readerWebView)!!)
    private fun toolbar() = screen().findViewById<Toolbar>(R.id.toolbar)!!
    private fun text(id: Int) = screen().findViewById<TextView>(id)!!.text.toString()

    /** What the page tells the app, as a tap on the text or the audiobook's reading does. */
    private fun page() = web().getJavascriptInterface("Reader") as EpubReader.Bridge

    private fun click(id: Int) {
        app.onActivity { screen().findViewById<View>(id)!!.performClick() }
        idle()
    }

    /** Opens the library item at the position, and waits for the reader's text. */
    private fun openFromLibrary(position: Int, title: String) {
        app = launchHome()
        app.onActivity { it.findViewById<BottomNavigationView>(R.id.bottomNavigation)!!.selectedItemId = R.id.library }
        idleUntil { app.shownFragment(R.id.navHostContainerHome).view?.findViewById<RecyclerView>(R.id.rvLibrary)?.childCount == 4 }
        app.onActivity { app.shownFragment(R.id.navHostContainerHome).requireView().findViewById<RecyclerView>(R.id.rvLibrary)!!.getChildAt(position).performClick() }
        // Position 0 is a book, which opens its details first; reading starts once its three
        // chapters are listed. Other positions go straight to the reader.
        if (position == 0) {
            idleUntil { app.rootNav.currentDestination!!.id == R.id.bookDetails && screen().findViewById<RecyclerView>(R.id.rvChapters)!!.childCount == 3 }
            click(R.id.btnStartReading)
        }
        // For a book the toolbar shows the chapter's title, which is how the test knows which
        // chapter opened.
        idleUntil { app.rootNav.currentDestination!!.id == R.id.reader && toolbar().title == title }
    }

    @Test fun anArticleFromTheLibraryShowsItsText() {
        openFromLibrary(2, "Ten words for travellers")
        // Each word of the article reaches the page wrapped in a span whose onclick calls tapWord,
        // as here for "station".
        assertTrue(web().lastLoadDataWithBaseURL.data.contains("""onclick="tapWord(this, event)">station</span>"""))
    }

    @Test fun aTappedWordShowsItsTranslationsAndIsLearntOnTheBackend() {
        openFromLibrary(0, "Down the Rabbit-Hole")
        // 1003 is the word's id, the same id later looked for in the backend's vocabulary.
        page().onWordClick(1003, 10f, 300f, 60f, 320f)
        idle()
        assertTrue(screen().findViewById<View>(R.id.wordPopup)!!.isShown)
        assertEquals(listOf("rabbit", "кролик", "заяц"), listOf(text(R.id.tvWord), text(R.id.tvWordTranslation), text(R.id.tvWordDescription)))
        assertEquals("javascript:highlightWord(1003)", web().lastLoadedUrl)
        click(R.id.btnLearning)
        idleUntil { !screen().findViewById<View>(R.id.wordPopup)!!.isShown }
        // Pressing learning closes the popup and stores the word on the backend with the status
        // learning.
        assertTrue(backend.vocabulary.getValue("").any { it["id"].asInt == 1003 && it["status"].asString == "learning" })
    }

    @Test fun aTappedSentenceShowsItsTranslationUntilDismissed() {
        openFromLibrary(0, "Down the Rabbit-Hole")
        page().onSentenceClick(1, 10f, 300f, 300f, 340f)
        idle()
        assertTrue(screen().findViewById<View>(R.id.sentencePopup)!!.isShown)
        assertEquals("Вдруг мимо неё пробежал Белый Кролик.", text(R.id.tvTarget))
        click(R.id.sentencePopup)
        assertFalse(screen().findViewById<View>(R.id.sentencePopup)!!.isShown)
    }

    @Test fun theAudiobookSettingsAndNextChapterWorkAndClosingSavesTheLastReadChapter() {
        openFromLibrary(0, "Down the Rabbit-Hole")
        // The first audiobook action starts reading with a null argument, covers the text with
        // plugView and disables the settings item while audio plays.
        app.onActivity { toolbar().menu.performIdentifierAction(R.id.actionAudiobook, 0) }
        idle()
        assertEquals("javascript:startAudioReading(null)", web().lastLoadedUrl)
        assertTrue(screen().findViewById<View>(R.id.plugView)!!.isShown)
        assertFalse(toolbar().menu.findItem(R.id.actionSettings).isEnabled)
        // The reader made a TextToSpeech when audio started; Robolectric keeps the last one made.
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()!!
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS) // the device's speech engine is ready
        // The page asks for sentence 1 to be read; the app speaks it after the engine reported
        // success above.
        page().readSentence(1, "Then a White Rabbit ran close by her.")
        idleUntil { shadowOf(tts).lastSpokenText == "Then a White Rabbit ran close by her." }
        app.onActivity { toolbar().menu.performIdentifierAction(R.id.actionAudiobook, 0) }
        idle()
        assertEquals("javascript:stopAudioReading()", web().lastLoadedUrl)
        assertFalse(screen().findViewById<View>(R.id.plugView)!!.isShown)

        app.onActivity { toolbar().menu.performIdentifierAction(R.id.actionSettings, 0) }
        // Setting progress from code still calls the SeekBar's listener, which sends the page its
        // new size: progress 10 comes out as 20.
        app.onActivity { screen().findViewById<SeekBar>(R.id.sbTextSize)!!.progress = 10 }
        assertEquals("javascript:setTextSize(20)", web().lastLoadedUrl)

        idleUntil { screen().findViewById<View>(R.id.btnNextChapter)!!.isShown }
        click(R.id.btnNextChapter)
        idleUntil { toolbar().title == "The Pool of Tears" }
        app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        idleUntil { app.rootNav.currentDestination!!.id == R.id.bookDetails }
        assertEquals(mapOf(1 to 12), backend.lastReadChapters.getValue(""))
    }

    @Test fun aLockedNextChapterIsRefusedAndTheReaderStaysOnItsChapter() {
        // Seeding the last read chapter makes the book open on "The Pool of Tears", whose next
        // chapter the backend refuses.
        backend.lastReadChapters[""] = mutableMapOf(1 to 12)
        openFromLibrary(0, "The Pool of Tears")
        idleUntil { screen().findViewById<View>(R.id.btnNextChapter)!!.isShown }
        click(R.id.btnNextChapter)
        // The refusal shows only a toast; the unchanged toolbar title proves the reader stayed on
        // its chapter.
        idleUntil { ShadowToast.getTextOfLatestToast() == "Something went wrong. Please try again." }
        assertEquals("The Pool of Tears", toolbar().title)
    }
}
