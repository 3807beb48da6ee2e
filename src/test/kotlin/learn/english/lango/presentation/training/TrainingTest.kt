package learn.english.lango.presentation.training

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import learn.english.lango.BuildConfig
import learn.english.lango.R
import learn.english.lango.idleUntil
import learn.english.lango.launchHome
import learn.english.lango.presentation.main.MainActivity
import learn.english.lango.presentation.training.welcome.NotEnoughWordsFragment
import learn.english.lango.presentation.training.welcome.ReviseWelcomeFragment
import learn.english.lango.rootNav
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.BackendStandIn

/** A training started from the vocabulary tab, over the user's words on the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class TrainingTest {
    private val backend = BackendStandIn(BuildConfig.BASE_URL)
    private lateinit var app: ActivityScenario<MainActivity>

    @After fun tearDown() {
        try { app.close() } finally { backend.close(); stopKoin() }
    }

    private fun words(count: Int, status: String) {
        // Words of the library's texts (ids 1001…), as the reader adds them.
        backend.vocabulary[""] = CopyOnWriteArrayList((1001 until 1001 + count).map { id ->
            JsonObject().apply { addProperty("id", id); addProperty("type", "word"); addProperty("status", status) }
        })
    }

    private fun click(view: View) {
        app.onActivity { view.performClick() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
    }

    /** Opens the vocabulary tab and taps its button, as the user starts a training. */
    private fun startFromVocabulary(button: Int): TrainingFragment {
        app = launchHome()
        app.onActivity { it.findViewById<BottomNavigationView>(R.id.bottomNavigation)!!.selectedItemId = R.id.vocabulary }
        var host: TrainingFragment? = null
        idleUntil { app.run { var shown = false; onActivity { a -> shown = a.findViewById<View>(button)?.isShown == true }; shown } }
        app.onActivity { it.findViewById<View>(button)!!.performClick() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        idleUntil {
            app.onActivity { a -> host = a.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<TrainingFragment>().firstOrNull() }
            host?.childFragmentManager?.fragments?.firstOrNull()?.view != null
        }
        return host!!
    }

    @Test fun tooFewWordsToLearnSayHowManyAreMissingAndLeave() {
        words(2, "learning")
        val training = startFromVocabulary(R.id.btnLearn)
        val screen = training.childFragmentManager.fragments.single() as NotEnoughWordsFragment
        assertEquals("Add 3 more words to your vocabulary to start a training.", screen.requireView().findViewById<TextView>(R.id.tvDescription)!!.text.toString())
        click(screen.requireView().findViewById(R.id.btnOk)!!)
        idleUntil { app.rootNav.currentDestination!!.id == R.id.home }
    }

    @Test fun enoughLearntWordsOpenTheRevisionAndItStarts() {
        words(5, "learned")
        val training = startFromVocabulary(R.id.btnRevise)
        val screen = training.childFragmentManager.fragments.single() as ReviseWelcomeFragment
        click(screen.requireView().findViewById(R.id.btnStartLearning)!!)
        idleUntil { training.childFragmentManager.fragments.single() !is ReviseWelcomeFragment }
        assertEquals(TrainingScreen.ExploreWords, training.viewModel.screen.value)
    }
}
