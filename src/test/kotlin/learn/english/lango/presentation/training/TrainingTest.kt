/*
 * Each test seeds the backend's vocabulary with words of one status, launches home and starts a
 * training from the vocabulary tab's learn or revise button. It then finds the TrainingFragment,
 * which hosts the training's screens as child fragments. The tests drive whichever single child is
 * shown: the not-enough-words notice, explore cards swiped with made-up touch events, a
 * translation quiz answered by matching cell text, and the finished screen. Results are checked on
 * the backend, as each word's status and the recorded training sessions. Taps are debounced and
 * screens animate, so every tap is followed by moving the main looper's clock.
 */
package learn.english.lango.presentation.training

import android.os.Looper
import learn.english.lango.StandInTest
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import learn.english.lango.R
import learn.english.lango.idleUntil
import learn.english.lango.launchHome
import learn.english.lango.presentation.training.welcome.NotEnoughWordsFragment
import learn.english.lango.presentation.training.explore_words.ExploreNewWordsFragment
import learn.english.lango.presentation.training.training_finished.TrainingFinishedFragment
import learn.english.lango.presentation.training.translation_quiz.TranslationQuizFragment
import learn.english.lango.domain.model.TranslationQuizType
import learn.english.lango.utils.widgets.TextCellView
import androidx.recyclerview.widget.RecyclerView
import android.view.MotionEvent
import learn.english.lango.rootNav
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A training started from the vocabulary tab, over the user's words on the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class TrainingTest : StandInTest() {


    /**
     * Replaces the whole list: words(5, ...) gives ids 1001 to 1005. A CopyOnWriteArrayList can be
     * iterated while it is changed without a ConcurrentModificationException.
     */
    private fun words(count: Int, status: String) {
        // Words of the library's texts (ids 1001…), as the reader adds them.
        backend.vocabulary[""] = CopyOnWriteArrayList((1001 until 1001 + count).map { id ->
            JsonObject().apply { addProperty("id", id); addProperty("type", "word"); addProperty("status", status) }
        })
    }

    /** Taps the view; the clock moves on past the screens' debounce and the quiz's showing of an answer. */
    private fun click(view: View) {
        app.onActivity { view.performClick() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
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
            // The TrainingFragment sits one level down, among the children of the activity's
            // top-level fragments; the wait ends only once it shows a child with a view.
            app.onActivity { a -> host = a.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<TrainingFragment>().firstOrNull() }
            host?.childFragmentManager?.fragments?.firstOrNull()?.view != null
        }
        // Not null here, because the wait's condition can only be true once host was found.
        return host!!
    }

    @Test fun tooFewWordsToLearnSayHowManyAreMissingAndLeave() {
        words(2, "learning")
        val training = startFromVocabulary(R.id.btnLearn)
        val screen = training.childFragmentManager.fragments.single() as NotEnoughWordsFragment
        // With 2 words and 3 missing, a training needs at least 5 words.
        assertEquals("Add 3 more words to your vocabulary to start a training.", screen.requireView().findViewById<TextView>(R.id.tvDescription)!!.text.toString())
        click(screen.requireView().findViewById(R.id.btnOk)!!)
        idleUntil { app.rootNav.currentDestination!!.id == R.id.home }
    }


    /**
     * single() throws unless exactly one child is present, so a call made while one screen
     * replaces another fails.
     */
    private fun shown(training: TrainingFragment) = training.childFragmentManager.fragments.single()

    /** Answers the quiz's questions until it finishes: right, except the given word the first time it is asked. */
    private fun answerQuiz(training: TrainingFragment, wrongOnce: String) {
        var wrongGiven = false
        while (true) {
            // Waits until the finished screen shows or a quiz has laid out its four answer cells.
            idleUntil { shown(training).let { it is TrainingFinishedFragment || (it as? TranslationQuizFragment)?.view?.findViewById<RecyclerView>(R.id.rvQuiz)?.childCount == 4 } }
            val quiz = shown(training) as? TranslationQuizFragment ?: return
            val cells = quiz.requireView().findViewById<RecyclerView>(R.id.rvQuiz)!!.let { list -> (0 until list.childCount).map { list.getChildAt(it) as TextCellView } }
            val asked = quiz.vocabularyItem
            // For SOURCE_TO_TARGET the right cell shows the asked word itself; otherwise it shows
            // the word's translation in the cell's context.
            val right = cells.first { it.text == if (quiz.translationQuizType == TranslationQuizType.SOURCE_TO_TARGET) asked.word else asked.translation(it.context) }
            // The wrong answer is given once only; when the same word is asked again, it is
            // answered right.
            val answer = if (asked.word == wrongOnce && !wrongGiven) cells.first { it != right }.also { wrongGiven = true } else right
            click(answer)
            // Compared by identity: each question is a new fragment, so this waits for the next
            // question or the finished screen.
            idleUntil { shown(training) !== quiz }
        }
    }

    private fun status(id: Int) = backend.vocabulary.getValue("").first { it["id"].asInt == id }["status"].asString

    @Test fun learningExploresTheWordsQuizzesThemAndLearnsThoseAnsweredRight() {
        words(5, "learning")
        val training = startFromVocabulary(R.id.btnLearn)
        click(shown(training).requireView().findViewById(R.id.btnStartLearning)!!)
        idleUntil { (shown(training) as? ExploreNewWordsFragment)?.view?.findViewById<RecyclerView>(R.id.cardStackView)?.childCount ?: 0 > 0 }
        val explore = shown(training).requireView()
        val cards = explore.findViewById<RecyclerView>(R.id.cardStackView)!!
        // Each swipe takes the last child, which is drawn last and so lies on top.
        repeat(4) { swipe(cards.getChildAt(cards.childCount - 1)) }
        idleUntil { explore.findViewById<View>(R.id.btnStartTraining)!!.isShown }
        assertEquals("5/5", explore.findViewById<TextView>(R.id.tvRememberValue)!!.text.toString())
        click(explore.findViewById(R.id.btnStartTraining)!!)
        answerQuiz(training, wrongOnce = "rabbit")
        val finished = shown(training).requireView()
        assertEquals("You trained 1 day this week.", finished.findViewById<TextView>(R.id.tvSubtitle)!!.text.toString())
        // Id 1003 is "rabbit", the word the reader's popup shows for that id, so only the word
        // answered wrong stays learning.
        assertEquals(listOf("learned", "learned", "learning", "learned", "learned"), (1001..1005).map(::status))
        assertEquals(1, backend.trainingSessions.getValue("").size)
        click(finished.findViewById(R.id.btnPositive)!!)
        idleUntil { app.rootNav.currentDestination!!.id == R.id.home }
    }

    @Test fun revisingAWordWrongPutsItBackToLearning() {
        words(5, "learned")
        val training = startFromVocabulary(R.id.btnRevise)
        click(shown(training).requireView().findViewById(R.id.btnStartLearning)!!)
        // The second word is the one answered wrong, so "sister" is id 1002 and only it goes back
        // to learning.
        answerQuiz(training, wrongOnce = "sister")
        assertEquals(listOf("learned", "learning", "learned", "learned", "learned"), (1001..1005).map(::status))
    }

    /** Drags the card across the screen and lets it go, as a swipe does. */
    private fun swipe(card: View) {
        app.onActivity {
            val x = card.width / 2f
            // obtain takes down time, event time, action, x, y and meta state; setLocation sets
            // the point the card itself sees, since the events go straight to the card.
            fun event(action: Int, dx: Float) = MotionEvent.obtain(0, 0, action, x + dx, 100f, 0).also { e -> e.setLocation(x + dx, 100f) }
            card.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 0f))
            card.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, card.width * 1.2f))
            card.dispatchTouchEvent(event(MotionEvent.ACTION_UP, card.width * 1.2f))
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }
}
