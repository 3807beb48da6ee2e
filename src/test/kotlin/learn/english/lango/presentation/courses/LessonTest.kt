/*
 * Drives a course lesson end to end through the UI under Robolectric. It covers the preview, story
 * intro and loading, exercises, congrats and summary, along with the close dialog, a completed
 * lesson's preview, progress sync and a failed load. openLesson taps a row of home's course tab
 * and returns the LessonFragment. child() reads whichever step currently fills its
 * lessonContainer, and each wait polls that child until the expected step has a view. Results are
 * checked on the UI and on backend's vocabulary and courseProgress. Tests that wait on backend
 * sync call networkValidated before opening the lesson.
 */
package learn.english.lango.presentation.courses

import android.content.Context
import learn.english.lango.StandInTest
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import learn.english.lango.presentation.courses.lesson.onefromtwo.OneFromTwoFragment
import learn.english.lango.utils.widgets.CellState
import learn.english.lango.utils.widgets.TextCellView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.closelesson.CloseLessonDialog
import learn.english.lango.R
import learn.english.lango.idleUntil
import learn.english.lango.launchHome
import learn.english.lango.presentation.courses.lesson.LessonFragment
import learn.english.lango.presentation.courses.lesson.congratulation.LessonCongratsFragment
import learn.english.lango.presentation.courses.lesson.fillgap.FillTheGapFragment
import learn.english.lango.presentation.courses.lesson.story.StoryIntroFragment
import learn.english.lango.presentation.courses.lesson.story.StoryLoadingFragment
import learn.english.lango.presentation.courses.lesson_preview.LessonPreviewFragment
import learn.english.lango.presentation.courses.summary.LessonSummaryFragment
import learn.english.lango.rootNav
import learn.english.lango.shownFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.server.BackendStandIn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LessonTest : StandInTest() {


    /**
     * Advances the paused main looper's clock by millis and runs whatever falls due; with the
     * default 0 it runs only tasks already due, which lets a click's posted work settle before the
     * next assertion.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Opens the lesson at the given place of the main course tab, as a tap does; returns the lesson host. */
    private fun openLesson(position: Int): LessonFragment {
        // Launches home only when appStarted is false, so a test can call openLesson a second time
        // and reopen a lesson in the activity already running.
        if (!appStarted) app = launchHome()
        // Waits for home first, because a second call follows a close that navigates back there.
        idleUntil { app.rootNav.currentDestination!!.id == R.id.home }
        val tab = app.shownFragment(R.id.navHostContainerHome).requireView()
        // Waits until the row at position is laid out, not just counted in the adapter;
        // findViewHolderForAdapterPosition gives null for a row without a view holder, and the !!
        // on the next line would throw.
        idleUntil { tab.findViewById<RecyclerView>(R.id.rvLessons)!!.run { isShown && childCount > position } }
        app.onActivity { tab.findViewById<RecyclerView>(R.id.rvLessons)!!.findViewHolderForAdapterPosition(position)!!.itemView.performClick() }
        idleUntil { app.rootNav.currentDestination!!.id == R.id.lesson }
        // The cast fails at once if the lesson destination shows anything other than a
        // LessonFragment.
        return app.shownFragment() as LessonFragment
    }

    /**
     * Null while the container is empty, which is why the waits below reach it through child()?.
     */
    private fun LessonFragment.child(): Fragment? = childFragmentManager.findFragmentById(R.id.lessonContainer)

    /**
     * Looks the view up by id inside view, so it throws if the id is absent, then runs the tasks
     * the click posted.
     */
    private fun click(view: View, id: Int) {
        app.onActivity { view.findViewById<View>(id)!!.performClick() }
        idle()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /** The device's network as validated, which the workers' network constraint asks for. */
    private fun networkValidated() {
        // The capabilities are attached to whatever activeNetwork is when this runs, so it must
        // come before openLesson in tests that wait on backend sync.
        val connectivity = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    @Test fun theLessonRunsFromItsPreviewThroughItsExercisesCongratsAndSummaryToItsCompletionWithTheNextOneSelected() {
        networkValidated()
        val lesson = openLesson(0)
        // Two items in rvSections mean the lesson content has loaded, and the preview is read only
        // after that.
        idleUntil { lesson.child()?.view?.findViewById<RecyclerView>(R.id.rvSections)?.adapter?.itemCount == 2 }
        val preview = lesson.child()!!.requireView()
        assertTrue(lesson.child() is LessonPreviewFragment)
        assertEquals("Hello and goodbye", preview.text(R.id.tvTitle))
        assertEquals("Start", preview.text(R.id.btnContinue))
        // Restart is hidden for a lesson not yet done; the completed-lesson test expects it shown.
        assertFalse(preview.findViewById<View>(R.id.tvRestart)!!.isShown)

        click(preview, R.id.btnContinue)
        // Also checks view != null, because the fragment can sit in the container before its view
        // exists, and requireView would then throw.
        idleUntil { lesson.child() is StoryIntroFragment && lesson.child()!!.view != null }
        idle()
        assertEquals("Anna meets her new neighbour.", lesson.child()!!.requireView().text(R.id.introContent))
        click(lesson.child()!!.requireView(), R.id.btnStart)
        idleUntil { lesson.child() is StoryLoadingFragment }
        // Advances the clock by 3600 ms before waiting for the exercise screen.
        idle(3600)
        idleUntil { lesson.child() is OneFromTwoFragment }
        val exercise = lesson.child()!!.requireView()
        // Looks the cell up by its text at each call rather than keeping a reference; first throws
        // NoSuchElementException if no cell has that text.
        fun option(text: String) = exercise.findViewById<ViewGroup>(R.id.llOptions)!!.children.map { it as TextCellView }.first { it.text == text }
        app.onActivity { option("Goodbye").performClick() }
        idle(100)
        // A wrong tap marks that cell ERROR; 2500 ms then pass before the right answer is tapped.
        assertEquals(CellState.ERROR, option("Goodbye").state)
        idle(2500)
        app.onActivity { option("Hello").performClick() }
        idle(100)
        assertEquals(CellState.CORRECT, option("Hello").state)
        idle(1000)
        idleUntil { lesson.child() is LessonCongratsFragment }
        val congrats = lesson.child()!!.requireView()
        // One wrong tap and one right tap come before this screen, and it is expected to read 50%.
        assertEquals("50%", congrats.text(R.id.tvCorrectAnswersValue))

        click(congrats, R.id.btnContinue)
        // Waits for the three word rows themselves, not just the summary fragment, because the
        // button text counts them and a row is tapped next.
        idleUntil { lesson.child() is LessonSummaryFragment && lesson.child()!!.view?.findViewById<RecyclerView>(R.id.rvWords)?.childCount == 3 }
        val summary = lesson.child()!!.requireView()
        assertEquals("Add 3 to my words", summary.text(R.id.btnAddToVocab))
        app.onActivity { summary.findViewById<RecyclerView>(R.id.rvWords)!!.getChildAt(1).performClick() }
        idle()
        // Tapping the second row drops it from the selection, so the count goes from 3 to 2.
        assertEquals("Add 2 to my words", summary.text(R.id.btnAddToVocab))
        click(summary, R.id.btnAddToVocab)
        idleUntil { app.rootNav.currentDestination!!.id == R.id.home }
        // Only the two words still selected reach backend's vocabulary, in list order.
        assertEquals(listOf("hello", "Nice to meet you"), backend.vocabulary.getValue("").map { it["text"].asString })
        assertEquals(setOf(101), backend.courseProgress.getValue("").completedLessons)
        // Sleeps 50 ms on each check so work running off the main looper gets real time; the next
        // lesson's selection is polled instead of asserted once.
        idleUntil { Thread.sleep(50); backend.courseProgress.getValue("").selectedLessonId == 102 }
    }

    @Test fun leavingDuringTheExercisesAsksFirstAndTheCloseDialogLetsTheLessonGoOnOrEnd() {
        val lesson = openLesson(1)
        // This lesson's preview lists a single section.
        idleUntil { lesson.child()?.view?.findViewById<RecyclerView>(R.id.rvSections)?.adapter?.itemCount == 1 }
        click(lesson.child()!!.requireView(), R.id.btnContinue)
        idleUntil { lesson.child() is FillTheGapFragment }
        // Null whenever the dialog is not in the lesson's child fragment manager; the assertion
        // after Continue relies on dismissal removing it.
        fun dialog() = lesson.childFragmentManager.findFragmentByTag(CloseLessonDialog.KEY) as DialogFragment?
        fun back() {
            // During the exercises a back press is expected to bring up the close dialog, not to
            // leave the lesson.
            app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            idleUntil { dialog()?.view != null }
        }

        back()
        click(dialog()!!.requireView(), R.id.btnContinue)
        // Continue dismisses the dialog and keeps the same exercise on screen.
        assertEquals(null, dialog())
        assertTrue(lesson.child() is FillTheGapFragment)

        back()
        click(dialog()!!.requireView(), R.id.btnClose)
        idleUntil { app.rootNav.currentDestination!!.id == R.id.home }
        // Closing through the dialog completes no lesson.
        assertTrue(backend.courseProgress.getValue("").completedLessons.isEmpty())
    }

    /**
     * Taller screen qualifier for this test only; it taps rvSections.getChildAt(1), which exists
     * only once that row is laid out.
     */
    @Config(qualifiers = "h1000dp")
    @Test fun aCompletedLessonsPreviewOffersContinueRestartAndItsSectionsAndCloses() {
        // Seeded before openLesson so the first load already sees lesson 101 as completed.
        backend.courseProgress[""] = BackendStandIn.CourseProgress(101, mutableSetOf(101))
        var lesson = openLesson(0)
        idleUntil { lesson.child()?.view?.findViewById<RecyclerView>(R.id.rvSections)?.adapter?.itemCount == 2 }
        var preview = lesson.child()!!.requireView()
        assertEquals("Continue", preview.text(R.id.btnContinue))
        assertTrue(preview.findViewById<View>(R.id.tvRestart)!!.isShown)
        // Closing returns to home, where the second openLesson waits before tapping again.
        click(preview, R.id.ivClose)
        lesson = openLesson(0)
        // Waits on laid-out children rather than adapter items, because the second child is
        // clicked next.
        idleUntil { lesson.child()?.view?.findViewById<RecyclerView>(R.id.rvSections)?.childCount == 2 }
        preview = lesson.child()!!.requireView()
        app.onActivity { preview.findViewById<RecyclerView>(R.id.rvSections)!!.getChildAt(1).performClick() }
        idleUntil { lesson.child() is OneFromTwoFragment }
        // The exercise opened carries the section it was reached from in its exerciseId argument.
        assertEquals(1012, lesson.child()!!.requireArguments().getInt("exerciseId"))
    }

    @Test fun theExercisesDoneAreSyncedToTheBackendAndTheLessonContinuesAfterThem() {
        networkValidated()
        var lesson = openLesson(0)
        idleUntil { lesson.child()?.view?.findViewById<RecyclerView>(R.id.rvSections)?.adapter?.itemCount == 2 }
        click(lesson.child()!!.requireView(), R.id.btnContinue)
        idleUntil { lesson.child() is StoryIntroFragment && lesson.child()!!.view != null }
        click(lesson.child()!!.requireView(), R.id.btnStart)
        idleUntil { lesson.child() is StoryLoadingFragment }
        idle(3600)
        idleUntil { lesson.child() is OneFromTwoFragment }
        // The backend's done-exercise set for lesson 101 is polled with real sleeps until both
        // exercises show up.
        idleUntil { Thread.sleep(50); backend.courseProgress.getValue("").doneExercises[101] == setOf(1010, 1011) }
        app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        idleUntil { (lesson.childFragmentManager.findFragmentByTag(CloseLessonDialog.KEY) as DialogFragment?)?.view != null }
        // Closing through the dialog leaves the lesson unfinished, so the reopened preview
        // reflects only the synced exercises.
        click((lesson.childFragmentManager.findFragmentByTag(CloseLessonDialog.KEY) as DialogFragment).requireView(), R.id.btnClose)

        lesson = openLesson(0)
        idleUntil { lesson.child()?.view?.findViewById<RecyclerView>(R.id.rvSections)?.adapter?.itemCount == 2 }
        val preview = lesson.child()!!.requireView()
        assertEquals("Continue", preview.text(R.id.btnContinue))
        // The reopened preview offers Continue and shows progress 66.
        assertEquals(66, preview.findViewById<android.widget.ProgressBar>(R.id.pbProgress)!!.progress)
        click(preview, R.id.btnContinue)
        idleUntil { lesson.child() is OneFromTwoFragment }
    }

    @Test fun aLessonThatCannotLoadSaysSoAndStaysOnItsPreview() {
        val lesson = openLesson(0)
        idleUntil { lesson.child()?.view?.findViewById<RecyclerView>(R.id.rvSections)?.adapter?.itemCount == 2 }
        // Closed only after the preview has loaded, so the request made by Continue is what fails.
        backend.close()
        click(lesson.child()!!.requireView(), R.id.btnContinue)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Something went wrong. Please try again." }
        // A failed load shows the toast and keeps the preview in place.
        assertTrue(lesson.child() is LessonPreviewFragment)
    }
}
