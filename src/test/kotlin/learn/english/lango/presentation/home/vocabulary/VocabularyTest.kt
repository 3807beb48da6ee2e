/*
 * Tests the vocabulary tab under Robolectric against the test backend, which each test seeds with
 * two user entries before launch. openTab switches the bottom navigation to vocabulary and waits
 * for both rows. Helpers find rows by their shown text, the dialog fragment under the tab's nav
 * host, and the TextToSpeech instance the screen created. Each tap runs on the main thread and is
 * followed by 700 ms of looper time. Checks read the statuses the backend stored, navigation
 * arguments, toasts and the last spoken text.
 */
package learn.english.lango.presentation.home.vocabulary

import android.os.Looper
import learn.english.lango.StandInTest
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import learn.english.lango.R
import learn.english.lango.domain.model.TrainingType
import learn.english.lango.idleUntil
import learn.english.lango.launchHome
import learn.english.lango.rootNav
import learn.english.lango.shownFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast

/** The vocabulary tab on the backend stand-in: the user's words (a word from a lesson, a phrase) and the words of the day. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class VocabularyTest : StandInTest() {

    @Before fun userWords() {
        // Builds one backend entry with the four JSON fields id, text, type and status.
        fun item(id: Int, text: String, type: String, status: String) =
            JsonObject().apply { addProperty("id", id); addProperty("text", text); addProperty("type", type); addProperty("status", status) }
        // A copy-on-write list lets the entries be iterated while they are being updated without
        // throwing.
        backend.vocabulary[""] = CopyOnWriteArrayList(listOf(item(1, "hello", "word", "learning"), item(11, "Nice to meet you", "phrase", "learned")))
    }


    private fun tab() = app.shownFragment(R.id.navHostContainerHome).requireView()
    private fun words() = tab().findViewById<RecyclerView>(R.id.rvWords)!!
    /**
     * Matches on the shown text, so the entry stored as hello is found as Hello. It throws if no
     * laid-out row matches.
     */
    private fun row(text: String) = words().let { list -> (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvWord)!!.text == text } }

    /** The dialog the tab shows, once its view exists. */
    private fun dialog(): View? {
        var view: View? = null
        app.onActivity {
            // Walks two levels of child fragment managers to the fragment whose id is
            // navHostContainerHome; first throws if there is none.
            val host = it.supportFragmentManager.fragments.flatMap { f -> f.childFragmentManager.fragments }.flatMap { f -> f.childFragmentManager.fragments }
                .first { f -> f.id == R.id.navHostContainerHome }
            // Takes the newest DialogFragment. Its view is null until created, so callers poll
            // until it is non-null.
            view = host.childFragmentManager.fragments.filterIsInstance<DialogFragment>().lastOrNull()?.view
        }
        return view
    }

    private fun click(view: View) {
        app.onActivity { view.performClick() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
    }

    private fun openTab() {
        app = launchHome()
        app.onActivity { it.findViewById<BottomNavigationView>(R.id.bottomNavigation)!!.selectedItemId = R.id.vocabulary }
        // Both seeded entries must be laid out before a test taps anything.
        idleUntil { app.shownFragment(R.id.navHostContainerHome) is VocabularyFragment && words().childCount == 2 }
    }

    /** The speech engine is ready, as the device reports it. */
    private fun speech() = ShadowTextToSpeech.getLastTextToSpeechInstance()!!.also { shadowOf(it).onInitListener.onInit(TextToSpeech.SUCCESS) }

    @Test fun theTabListsTheWordsWithTheirCountsAndLearnStartsATraining() {
        openTab()
        assertTrue(row("Hello").findViewById<View>(R.id.boxIndicator)!!.isShown)
        assertTrue(row("Nice to meet you").findViewById<View>(R.id.ivChecked)!!.isShown)
        // With one entry learning and one learned, both badges read 1.
        assertEquals(listOf("1", "1"), listOf(R.id.tvBadgeLearn, R.id.tvBadgeRevise).map { tab().findViewById<TextView>(it)!!.text.toString() })
        click(tab().findViewById(R.id.btnLearn)!!)
        assertEquals(R.id.training, app.rootNav.currentDestination!!.id)
        assertEquals(TrainingType.LEARN, app.rootNav.currentBackStackEntry!!.arguments!!.getSerializable("trainingType"))
    }

    @Test fun theOptionsDeleteAWordOnTheBackendAndFromTheList() {
        openTab()
        click(row("Hello").findViewById(R.id.ivOptions)!!)
        idleUntil { dialog() != null }
        click(dialog()!!.findViewById(R.id.ivDelete)!!)
        idleUntil { app.shownFragment(R.id.navHostContainerHome) is VocabularyFragment && words().childCount == 1 }
        // After deletion the entry stays on the backend with status deleted, while the list drops
        // to one row.
        assertEquals("deleted", backend.vocabulary.getValue("").first { it["id"].asInt == 1 }["status"].asString)
    }

    @Test fun aStatusTheBackendDoesNotTakeKeepsTheListAndSaysSo() {
        openTab()
        // With the backend closed, the status change fails: a toast appears and both rows stay.
        backend.close()
        click(row("Hello").findViewById(R.id.ivOptions)!!)
        idleUntil { dialog() != null }
        click(dialog()!!.findViewById(R.id.tvIKnow)!!)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Something went wrong. Please try again." }
        assertEquals(2, words().childCount)
    }

    @Test fun aWordOfTheDayFlipsPlaysAndIsLearntOnTheBackend() {
        openTab()
        val cards = tab().findViewById<RecyclerView>(R.id.cardStackView)!!
        idleUntil { cards.childCount > 0 }
        // Uses the last laid-out child of the stack, whose word is Serendipity.
        val card = cards.getChildAt(cards.childCount - 1)
        assertEquals("Serendipity", card.findViewById<TextView>(R.id.tvWordEnglish)!!.text.toString())
        click(card)
        idleUntil { card.findViewById<View>(R.id.tvDescription)!!.isShown }
        val tts = speech()
        click(card.findViewById(R.id.ivPlayWord)!!)
        // The spoken text is lowercase even though the card shows Serendipity.
        idleUntil { shadowOf(tts).lastSpokenText == "serendipity" }
        click(card.findViewById(R.id.chipKnow)!!)
        // Know marks the word of the day as learned on the backend under id 5001.
        idleUntil { backend.vocabulary.getValue("").any { it["id"].asInt == 5001 && it["status"].asString == "learned" } }
    }

    @Test fun aWordsDetailsShowItsTranslationAndPlayIt() {
        openTab()
        click(row("Hello"))
        // Polls until the details dialog exists and its translation is filled in.
        idleUntil { dialog()?.findViewById<TextView>(R.id.tvTranslation)?.text?.isNotEmpty() == true }
        val details = dialog()!!
        assertEquals(listOf("Hello", "Bonjour"), listOf(R.id.tvEnglish, R.id.tvTranslation).map { details.findViewById<TextView>(it)!!.text.toString() })
        val tts = speech()
        click(details.findViewById(R.id.ivPlay)!!)
        idleUntil { shadowOf(tts).lastSpokenText == "hello" }
    }
}
