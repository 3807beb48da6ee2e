/*
 * Plays each lesson exercise type through its real views. start opens a lesson by id from home,
 * presses the preview's continue button and waits for the first exercise; next waits for the
 * following screen in the lesson's lessonContainer. Most tests answer one item right and one
 * wrong, check cell or tile states, colors and texts, then read the percentage on the congrats
 * screen. The fixed idle durations move the paused looper clock past the delays the app posts
 * after an answer, so changing those delays means changing the waits here.
 */
package learn.english.lango.presentation.courses

import android.os.Looper
import learn.english.lango.StandInTest
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import app.core.main.LessonDirections
import learn.english.lango.R
import learn.english.lango.idleUntil
import learn.english.lango.launchHome
import learn.english.lango.presentation.courses.lesson.LessonFragment
import learn.english.lango.presentation.courses.lesson.congratulation.LessonCongratsFragment
import learn.english.lango.presentation.courses.lesson.audition.AuditionFragment
import learn.english.lango.presentation.courses.lesson.connectsentence.ConnectSentenceFragment
import learn.english.lango.presentation.courses.lesson.fillgap.FillTheGapFragment
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import learn.english.lango.presentation.courses.lesson.matchimage.MatchImageFragment
import learn.english.lango.presentation.courses.lesson.phrasereview.PhraseReviewFragment
import learn.english.lango.presentation.courses.lesson.quiz.QuizFragment
import learn.english.lango.utils.widgets.ImageCellView
import learn.english.lango.utils.widgets.SelectableCell
import learn.english.lango.presentation.courses.lesson.select.SelectWordsFragment
import learn.english.lango.presentation.courses.lesson.story.StoryFragment
import app.story.StoryAdapter
import learn.english.lango.presentation.courses.lesson.story.StoryIntroFragment
import learn.english.lango.presentation.courses.lesson.story.StoryLoadingFragment
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import learn.english.lango.presentation.courses.lesson.sentencebuilder.SentenceBuilderFragment
import learn.english.lango.presentation.courses.lesson.translate.TranslationQuizFragment
import learn.english.lango.utils.widgets.CellState
import learn.english.lango.utils.widgets.TextCellView
import learn.english.lango.rootNav
import learn.english.lango.shownFragment
import learn.english.lango.ui.widget.words.WordBlock
import learn.english.lango.ui.widget.words.WordTile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Each exercise screen: a right and a wrong answer, their feedback, the tally (the congrats' share of right answers) and the lesson going on. */
@RunWith(RobolectricTestRunner::class)
class ExercisesTest : StandInTest() {
    /**
     * start sets this and every later helper reads it, so start must run first in each test.
     */
    private lateinit var lesson: LessonFragment


    /**
     * With 0 this runs only the tasks already due; a larger value also runs tasks posted with a
     * delay up to that time.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Opens the lesson as home does, starts it from its preview, and returns the view of its first exercise. */
    private inline fun <reified T : Fragment> start(lessonId: Int): View {
        app = launchHome()
        app.onActivity { app.rootNav.navigate(LessonDirections(lessonId)) }
        idleUntil { app.rootNav.currentDestination!!.id == R.id.lesson }
        lesson = app.shownFragment() as LessonFragment
        // The preview is the first child, and its non-empty title shows that it has loaded before
        // continue is pressed.
        idleUntil { lesson.child()?.view?.findViewById<TextView>(R.id.tvTitle)?.text?.isNotEmpty() == true }
        app.onActivity { lesson.child()!!.requireView().findViewById<View>(R.id.btnContinue)!!.performClick() }
        return next<T>()
    }

    private inline fun <reified T : Fragment> next(): View {
        // is T matches the expected exercise class, and the view check waits until that fragment's
        // view is created; the idle after it runs whatever its setup posted.
        idleUntil { lesson.child() is T && lesson.child()!!.view != null }
        idle()
        return lesson.child()!!.requireView()
    }

    /**
     * Every exercise and the congrats screen are shown in lessonContainer; this is null before the
     * first child is added.
     */
    private fun LessonFragment.child(): Fragment? = childFragmentManager.findFragmentById(R.id.lessonContainer)

    private fun click(view: View) {
        app.onActivity { view.performClick() }
        idle()
    }

    private fun color(id: Int) = lesson.requireContext().getColor(id)

    /** The exercise's state comes again: its views are replaced, not added to. */
    private fun View.showsItsStateOnce(vararg layouts: Int) = also {
        val counts = layouts.map { findViewById<ViewGroup>(it)!!.childCount }
        // Setting the current value again makes the observers render the same state once more; the
        // child counts must not change, so the rendering replaces views instead of adding to them.
        app.onActivity { lesson.viewModel.lessonState.apply { value = value } }
        assertEquals(counts, layouts.map { findViewById<ViewGroup>(it)!!.childCount })
    }

    /**
     * This waits for the congrats fragment, so it must come after the last answer's feedback
     * delay.
     */
    private fun congratsShare(): String = next<LessonCongratsFragment>().findViewById<TextView>(R.id.tvCorrectAnswersValue)!!.text.toString()

    @Test fun fillTheGap() {
        fun View.answer(vararg words: String): List<WordBlock> {
            // Each word is tapped on the first WordTile that carries it; first throws if no tile
            // does.
            words.forEach { word -> click(findViewById<ViewGroup>(R.id.clWordBlocks)!!.children.first { (it as? WordTile)?.word == word }) }
            click(findViewById(R.id.btnCheckAnswer)!!)
            // The filled WordBlocks are read back from clPhrase after the check.
            return findViewById<ViewGroup>(R.id.clPhrase)!!.children.filterIsInstance<WordBlock>().toList()
        }
        // Lesson 102 starts with a fill-the-gap exercise whose first answer is expected to be
        // right.
        val right = start<FillTheGapFragment>(102).showsItsStateOnce(R.id.clWordBlocks, R.id.clPhrase).answer("have", "two")
        assertEquals(listOf("have", "two"), right.map { it.binding.tvText.text.toString() })
        assertEquals(color(R.color.cell_correct), right[0].binding.tvText.backgroundTintList!!.defaultColor)
        // The 1.5 s wait lets the feedback finish before the next exercise is awaited.
        idle(1500)
        val wrong = next<FillTheGapFragment>().answer("has", "three")
        assertEquals(color(R.color.cell_error), wrong[0].binding.tvText.backgroundTintList!!.defaultColor)
        idle(1500)
        // One right answer out of two gives 50%.
        assertEquals("50%", congratsShare())
    }

    @Test fun selectWords() {
        fun View.answer(vararg words: String): List<WordTile> {
            val tiles = findViewById<ViewGroup>(R.id.clWords)!!.children.filterIsInstance<WordTile>().toList()
            words.forEach { word -> click(tiles.first { it.word == word }) }
            click(findViewById(R.id.btnCheckAnswer)!!)
            // The tiles list is taken before any tap, so the same tile instances are returned, in
            // tap order, to have their states checked.
            return words.map { word -> tiles.first { it.word == word } }
        }
        val right = start<SelectWordsFragment>(201).showsItsStateOnce(R.id.clWords).answer("red", "green")
        assertEquals(listOf(WordTile.TileState.CORRECT, WordTile.TileState.CORRECT), right.map { it.state })
        idle(1500)
        val wrong = next<SelectWordsFragment>().answer("red", "table")
        // Only the wrong word turns ERROR; the right one stays CORRECT.
        assertEquals(listOf(WordTile.TileState.CORRECT, WordTile.TileState.ERROR), wrong.map { it.state })
        idle(1500)
        assertEquals("50%", congratsShare())
    }

    @Test fun translationQuiz() {
        // Every option is cast to TextCellView; any other child type would throw here.
        fun View.option(text: String) = findViewById<ViewGroup>(R.id.llOptions)!!.children.map { it as TextCellView }.first { it.text == text }
        val sentence = start<TranslationQuizFragment>(202)
        assertEquals("Where is the hotel?", sentence.findViewById<TextView>(R.id.tvTask)!!.text.toString())
        click(sentence.option("Où est l'hôtel ?"))
        assertEquals(CellState.CORRECT, sentence.option("Où est l'hôtel ?").state)
        idle(1000)
        val word = next<TranslationQuizFragment>()
        click(word.option("porte"))
        // The wrong choice is marked ERROR; after 2.5 s the right option is chosen on the same
        // exercise.
        assertEquals(CellState.ERROR, word.option("porte").state)
        idle(2500)
        click(word.option("clé"))
        idle(1000)
        // Three answers with two right give 2 of 3, shown as 67%, so the retry after the mistake
        // counts in the tally.
        assertEquals("67%", congratsShare())
    }

    /** Taps the given words of the sentence builder, from its bank; returns their tiles. */
    private fun View.build(vararg words: String): List<WordTile> {
        val builder = findViewById<ViewGroup>(R.id.sentenceBuilder)!!
        // The first tile with each word is tapped, searching the builder's child groups in order.
        val tiles = builder.children.flatMap { (it as ViewGroup).children.filterIsInstance<WordTile>() }.toList()
        return words.map { word -> tiles.first { it.word == word }.also { click(it) } }
    }

    @Test fun audition() {
        // The first audition gets no check tap; the test relies on it moving on once the right
        // words are built, and it counts as right in the 50% below.
        start<AuditionFragment>(103).build("I", "like", "tea")
        val heard = next<AuditionFragment>()
        val wrong = heard.build("I", "like", "coffee")
        // Check is tapped twice, and afterwards the wrong last tile is ERROR.
        repeat(2) { click(heard.findViewById(R.id.btnCheckAnswer)!!) }
        assertEquals(WordTile.TileState.ERROR, wrong[2].state)
        idle(2000)
        // After the mistake the title changes to show the right answer before the congrats appear.
        assertEquals("The right answer", heard.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        idle(500)
        assertEquals("50%", congratsShare())
    }

    @Test fun skippingEveryExerciseAtOnceEndsInTheCongratsOfNoAnswers() {
        click(start<AuditionFragment>(103).findViewById(R.id.btnSkip)!!)
        click(next<AuditionFragment>().findViewById(R.id.btnSkip)!!)
        // Skipped exercises count no right answers, so the congrats show 0%.
        assertEquals("0%", congratsShare())
    }

    @Test fun quizAsksByTextVoiceImageAndVideo() {
        fun View.option(text: String) = findViewById<ViewGroup>(R.id.llOptions)!!.children.first { (it as? TextCellView)?.text == text } as TextCellView
        fun View.shows(id: Int) = findViewById<View>(id)!!.isShown
        val text = start<QuizFragment>(301)
        assertEquals("Enchanté", text.findViewById<TextView>(R.id.tvTask)!!.text.toString())
        click(text.option("See you later"))
        assertEquals(CellState.ERROR, text.option("See you later").state)
        idle(2500)
        click(text.option("Nice to meet you"))
        idle(1000)
        val voice = next<QuizFragment>()
        assertTrue(voice.shows(R.id.llAudioContainer))
        click(voice.option("Good morning"))
        idle(1000)
        val image = next<QuizFragment>()
        assertTrue(image.shows(R.id.flImageContainer))
        // Once the loading progress is gone, the error state must stay hidden, which means the
        // image was served.
        idleUntil { !image.shows(R.id.imageLoadingProgress) }
        assertFalse(image.shows(R.id.llImageErrorState))
        click(image.option("A cup"))
        idle(1000)
        val video = next<QuizFragment>()
        assertTrue(video.shows(R.id.clVideoContainer))
        click(video.option("A meeting"))
        idle(1000)
        // Five answers with one wrong (the first text try) give 4 of 5, which is 80%.
        assertEquals("80%", congratsShare())
    }

    @Test fun matchImage() {
        val pictures = start<MatchImageFragment>(203)
        fun cell(column: Int, item: String) = pictures.findViewById<ViewGroup>(column)!!.children
            .first { (it as? TextCellView)?.text == item || (it as? ImageCellView)?.imageUrl?.endsWith("$item.png") == true }
        // The pairing taps wait until every image cell's ImageView has a drawable.
        idleUntil { pictures.findViewById<ViewGroup>(R.id.llItemsImages)!!.children.all { ((it as ViewGroup).getChildAt(0) as ImageView).drawable != null } }
        idle(100)
        // A 400 ms wait after each tap lets the selection settle before the next tap.
        fun tap(column: Int, item: String) { click(cell(column, item)); idle(400) }
        fun state(column: Int, item: String) = (cell(column, item) as SelectableCell).state
        // The second tap uses click without the 400 ms wait, so the ERROR state is read before
        // later delayed work runs.
        tap(R.id.llItemsText, "cup"); click(cell(R.id.llItemsImages, "pen"))
        assertEquals(CellState.ERROR, state(R.id.llItemsImages, "pen"))
        idle(1000)
        tap(R.id.llItemsText, "pen"); tap(R.id.llItemsImages, "pen")
        assertEquals(CellState.CORRECT, state(R.id.llItemsText, "pen"))
        tap(R.id.llItemsText, "cup"); tap(R.id.llItemsImages, "cup")
        // Three pairings with one wrong give 2 of 3, which is 67%.
        assertEquals("67%", congratsShare())
    }

    @Test fun sentenceBuilder() {
        // This builder gets no check tap; the 1 s wait lets it move on after the right words are
        // tapped.
        start<SentenceBuilderFragment>(204).build("Where", "is", "the", "station?")
        idle(1000)
        val sentence = next<SentenceBuilderFragment>()
        assertEquals("Où est la gare ?", sentence.findViewById<TextView>(R.id.tvSentence)!!.text.toString())
        val wrong = sentence.build("Where", "the", "is", "station?")
        click(sentence.findViewById(R.id.btnCheckAnswer)!!)
        // Only the first three tiles are compared: the first keeps IDLE and the two swapped tiles
        // are ERROR.
        assertEquals(listOf(WordTile.TileState.IDLE, WordTile.TileState.ERROR, WordTile.TileState.ERROR), wrong.take(3).map { it.state })
        idle(2500)
        assertEquals("The right answer", sentence.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        idle(1600)
        // One right and one wrong give 50%.
        assertEquals("50%", congratsShare())
    }

    @Test fun phraseReviewSwipesThroughThePhrasesThenContinuesAndTheCongratsCloseCompletesTheLesson() {
        val review = start<PhraseReviewFragment>(205)
        fun description() = review.findViewById<TextView>(R.id.tvPhraseDescription)!!.text.toString()
        fun swipeTopCard() {
            val cards = review.findViewById<ViewGroup>(R.id.cardsPhrases)!!
            // The top card is the last child, the one drawn above the others.
            val card = cards.getChildAt(cards.childCount - 1)
            app.onActivity {
                // A down, move and up sequence 400 px to the right at time 0 makes up the swipe.
                listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f).forEach { (action, x) ->
                    card.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 0f, 0))
                }
            }
            idle(600)
        }
        idle(600)
        assertEquals("Asking for a price", description())
        // Continue stays hidden until the last phrase shows, which here takes one swipe.
        assertFalse(review.findViewById<View>(R.id.btnContinue)!!.isShown)
        swipeTopCard()
        assertEquals("Getting someone's attention", description())
        assertTrue(review.findViewById<View>(R.id.btnContinue)!!.isShown)
        click(review.findViewById(R.id.btnContinue)!!)
        click(next<LessonCongratsFragment>().findViewById(R.id.ivClose)!!)
        idleUntil { app.rootNav.currentDestination!!.id == R.id.home }
        assertEquals(setOf(205), backend.courseProgress.getValue("").completedLessons)
    }

    @Test fun storyTellsItsLinesTakesTheQuizLinesAnswersAndTranslatesALineOnTap() {
        click(start<StoryIntroFragment>(206).findViewById(R.id.btnStart)!!)
        next<StoryLoadingFragment>()
        // The loading screen is passed by moving the clock 3.6 s forward.
        idle(3600)
        val story = next<StoryFragment>()
        val lines = story.findViewById<RecyclerView>(R.id.storyRecycler)!!
        fun option(text: String) = story.findViewById<ViewGroup>(R.id.quizOptions)!!.children.first { (it as? TextCellView)?.text == text } as TextCellView
        // The waits between the steps give the story time to show its lines before the quiz
        // options are tapped.
        idle(1600)
        click(option("Nice to meet you, Anna."))
        assertEquals(CellState.CORRECT, option("Nice to meet you, Anna.").state)
        idle(3700)
        click(option("At the airport."))
        assertEquals(CellState.ERROR, option("At the airport.").state)
        idle(3100)
        // The first item of the list must be the line with id 4, finished typing, before its
        // bubble is tapped.
        idleUntil { (lines.adapter as StoryAdapter).currentList.first().run { !isTyping && storyLine.id == 4 } }
        idle()
        click(lines.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.storyBubble)!!)
        // Robolectric keeps the popup shown last; its tvTranslation holds the tapped line's
        // translation.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertEquals("Oui, à côté.", popup.contentView.findViewById<TextView>(R.id.tvTranslation)!!.text.toString())
        // The popup is dismissed on the main thread before the story goes on.
        app.onActivity { popup.dismiss() }
        idle(1600)
        // The story reaches five items before its end view is checked.
        idleUntil { lines.adapter!!.itemCount == 5 }
        idle(1600)
        assertTrue(story.findViewById<View>(R.id.endOfStoryView)!!.isShown)
        click(story.findViewById<View>(R.id.endOfStoryView)!!.findViewById(R.id.btnContinue)!!)
        assertEquals("50%", congratsShare())
    }

    @Test fun connectSentence() {
        fun View.row(index: Int) = findViewById<ViewGroup>(R.id.llSentences)!!.getChildAt(index) as TextView
        // Each tap on a row changes that row's text; two taps on row 1 give the right sentence.
        fun View.tap(index: Int, times: Int) = repeat(times) { click(row(index)) }
        val right = start<ConnectSentenceFragment>(207)
        right.tap(0, 1); right.tap(1, 2)
        assertEquals("How do I get to the station?", right.row(1).text.toString())
        click(right.findViewById(R.id.btnCheckAnswer)!!)
        idle(1000)
        val wrong = next<ConnectSentenceFragment>()
        wrong.tap(0, 1); wrong.tap(1, 1)
        click(wrong.findViewById(R.id.btnCheckAnswer)!!)
        // The wrong ending carries exactly one ForegroundColorSpan, and its color is the error
        // color.
        val ending = (wrong.row(1).text as Spanned).let { it.getSpans(0, it.length, ForegroundColorSpan::class.java).single() }
        assertEquals(color(R.color.cell_error), ending.foregroundColor)
        wrong.tap(0, 1)
        // A tap after the check leaves the check button disabled.
        assertFalse(wrong.findViewById<View>(R.id.btnCheckAnswer)!!.isEnabled)
        idle(1500)
        // One right and one wrong give 50%.
        assertEquals("50%", congratsShare())
    }
}
