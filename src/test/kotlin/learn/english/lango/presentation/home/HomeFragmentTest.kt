/*
 * Tests the home screen reached after sign-in, under Robolectric. It covers the bottom tabs and
 * back behaviour, the root destination each HomeAction leads to, the in-app update offer, the NPS
 * survey dialogs, the in-app review and the paywall shown on start. openHome stores its scenario
 * in app, so helpers and later steps reach the same activity. Several tests close it and open home
 * again to see what a fresh start shows. AppUpdateManagerFactory.availability is static, so it is
 * reset after every test.
 */
package learn.english.lango.presentation.home

import learn.english.lango.presentation.base.navController
import learn.english.lango.StandInTest
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ActivityScenario
import app.nps.NpsManager
import app.domain.interactors.CompleteLessonInteractor
import kotlinx.coroutines.runBlocking
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability
import learn.english.lango.R
import learn.english.lango.domain.entity.ContentType
import learn.english.lango.domain.model.Content
import learn.english.lango.domain.model.LibraryCategoryType
import learn.english.lango.domain.model.TrainingType
import learn.english.lango.domain.model.courses.CourseLesson
import learn.english.lango.idleUntil
import learn.english.lango.presentation.auth.model.NavigationEvent
import learn.english.lango.presentation.auth.model.NavigationViewModel
import learn.english.lango.presentation.home.navigation.HomeAction
import learn.english.lango.presentation.home.settings.model.UserField
import learn.english.lango.presentation.main.MainActivity
import learn.english.lango.rootNav
import learn.english.lango.launchHome
import learn.english.lango.shownFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest : StandInTest() {

    @After fun resetStandIns() {
        // Without this reset, a test that sets UPDATE_AVAILABLE would bring up the update dialog
        // in every test that follows.
        AppUpdateManagerFactory.availability = UpdateAvailability.UPDATE_NOT_AVAILABLE
    }

    /**
     * Advances the main looper by millis and runs what falls due; 0 runs only what is already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Opens home as sign-in and sign-up do. */
    private fun openHome(): HomeFragment = launchHome().also { app = it }.shownFragment() as HomeFragment

    /**
     * Null when nothing with that tag is in home's child fragment manager.
     */
    private fun dialog(home: HomeFragment, tag: String): DialogFragment? = home.childFragmentManager.findFragmentByTag(tag) as DialogFragment?

    @Test fun homeShowsTheTabsSwitchesThemAndBackOnATabClosesTheApp() {
        val home = openHome()
        val tabs = home.requireView().findViewById<BottomNavigationView>(R.id.bottomNavigation)!!
        assertEquals(4, tabs.menu.size())
        app.onActivity { tabs.selectedItemId = R.id.library }
        // Selecting a tab changes home's own nav controller, not the root one.
        assertEquals(R.id.library, home.navController.currentDestination!!.id)
        // Back on a tab finishes the activity; the check runs inside the same callback.
        app.onActivity { it.onBackPressedDispatcher.onBackPressed(); assertTrue(it.isFinishing) }
    }

    @Test fun eachHomeActionReachesItsDestination() {
        val home = openHome()
        // Pairs each action with the root destination it should reach: both SignInEvent and
        // SignUpEvent lead to signIn, while a lesson that requires payment and ShowRateUsAction
        // both lead to payment.
        val routes = listOf(
            HomeAction.StartTrainingEvent(TrainingType.LEARN) to R.id.training,
            HomeAction.LessonSelectedEvent(CourseLesson(7, "<b>Hello</b>", requiresPayment = false)) to R.id.lesson,
            HomeAction.LessonSelectedEvent(CourseLesson(8, "Locked", requiresPayment = true)) to R.id.payment,
            HomeAction.OpenContentAction(Content(1, ContentType.BOOK, "Alice"), null) to R.id.bookDetails,
            HomeAction.OpenContentAction(Content(2, ContentType.ARTICLE, "News"), "Travel") to R.id.reader,
            HomeAction.CourseEvent to R.id.courses,
            HomeAction.UserFieldEvent(UserField.BookGenres) to R.id.userField,
            HomeAction.LegalSettingsEvent to R.id.legalSettings,
            HomeAction.AppearanceSettingsEvent to R.id.appearanceSettings,
            HomeAction.SignInEvent to R.id.signIn,
            HomeAction.SignUpEvent to R.id.signIn,
            HomeAction.OpenCategoryAction(LibraryCategoryType.BOOKS, "Books", HomeAction.OpenCategoryAction.ListMode.SEE_ALL) to R.id.libraryCategory,
            HomeAction.ShowRateUsAction to R.id.payment
        )
        // Every action starts from home: it is posted on the main thread, the resulting navigation
        // is checked with the action's text as the failure message, and popBackStack to home,
        // keeping home, resets the graph for the next pair.
        routes.forEach { (action, destination) ->
            app.onActivity { home.viewModel.postAction(action) }
            idle()
            assertEquals(action.toString(), destination, app.rootNav.currentDestination!!.id)
            app.onActivity { app.rootNav.popBackStack(R.id.home, false) }
        }
    }

    @Test fun anAvailableUpdateIsOfferedAndStartedWhenWanted() {
        AppUpdateManagerFactory.availability = UpdateAvailability.UPDATE_AVAILABLE
        val home = openHome()
        // The update dialog is found by its tag once its view exists.
        idleUntil { dialog(home, "update-dialog")?.view != null }
        val manager = AppUpdateManagerFactory.create(home.requireContext())
        // Counted before the click, so flows started earlier do not affect the expected single
        // increase.
        val started = manager.startedFlows
        app.onActivity { dialog(home, "update-dialog")!!.requireView().findViewById<View>(R.id.btnUpdate)!!.performClick() }
        idle()
        assertEquals(started + 1, manager.startedFlows)
    }

    @Test fun npsSurveyAfterThreeCompletedLessonsAsksAtTheHomesStartForARatingAndSendsIt() {
        openHome()
        // Completes lesson 101 three times through the interactor; it suspends, hence runBlocking.
        repeat(3) { runBlocking { KoinContextHandler.get().get<CompleteLessonInteractor>()(101) } }
        idle()
        // Closed and reopened because the survey is asked when home starts.
        app.close()
        val home = openHome()
        // Advances the clock by 500 ms on each check while waiting for the rating dialog.
        idleUntil { idle(500); dialog(home, "NpsRateDialog")?.view != null }
        val rate = dialog(home, "NpsRateDialog")!!.requireView()
        app.onActivity { rate.findViewById<View>(8)!!.performClick(); rate.findViewById<View>(R.id.btnSubmit)!!.performClick() }
        idleUntil { idle(100); backend.npsAnswers.isNotEmpty() }
        // Exactly one answer is expected, carrying rating 8.
        assertEquals(8, backend.npsAnswers.single()["rating"].asInt)
        // After a rating is sent the state moves on to RATE_US.
        assertEquals(NpsManager.NpsState.RATE_US, KoinContextHandler.get().get<NpsManager>().getState())
    }

    /**
     * Looked up at each use, so it always reaches the Koin container that is current at that
     * moment.
     */
    private val nps get() = KoinContextHandler.get().get<NpsManager>()

    @Test fun lowRatingLeadsToFeedbackThenToTheFinalScreenThatTakesAnEmail() {
        repeat(3) { nps.trackEvent("lesson_completed") }
        // Three completions and a rating of 3 are recorded before home opens, so the feedback
        // dialog comes up first.
        nps.saveRating(3)
        var home = openHome()
        idleUntil { dialog(home, "NpsFeedbackDialog")?.view != null }
        dialog(home, "NpsFeedbackDialog")!!.requireView().run {
            app.onActivity {
                findViewById<android.widget.EditText>(R.id.etFeedback)!!.setText("More stories")
                // The compliance box is checked before Continue is tapped.
                findViewById<android.widget.CheckBox>(R.id.cbxChatCompliance)!!.isChecked = true
                findViewById<View>(R.id.btnContinue)!!.performClick()
            }
        }
        // Waits for an answer that carries a feedback field.
        idleUntil { idle(100); backend.npsAnswers.any { it.has("feedback") } }
        app.close()
        // A fresh start after the feedback is expected to show the final dialog.
        home = openHome()
        idleUntil { dialog(home, "NpsFinalDialog")?.view != null }
        val final = dialog(home, "NpsFinalDialog")!!.requireView()
        app.onActivity {
            // etEmail is a container; the text goes into its inner etField.
            final.findViewById<View>(R.id.etEmail)!!.findViewById<android.widget.EditText>(R.id.etField)!!.setText("dan@example.com")
            final.findViewById<View>(R.id.btnFinish)!!.performClick()
        }
        idleUntil { idle(100); backend.npsAnswers.any { it.has("email") } }
        // Sending the email ends the survey with DONE.
        assertEquals(NpsManager.NpsState.DONE, nps.getState())
    }

    @Test fun topRatingLeadsToTheInAppReviewOnce() {
        repeat(3) { nps.trackEvent("lesson_completed") }
        // A rating of 10 takes the survey to the in-app review instead of feedback.
        nps.saveRating(10)
        val review = com.google.android.play.core.review.ReviewManagerFactory.create(androidx.test.core.app.ApplicationProvider.getApplicationContext())
        // Counted before home opens; exactly one more launch is expected.
        val launched = review.launchedReviews
        openHome()
        idleUntil { idle(100); review.launchedReviews == launched + 1 }
        assertEquals(NpsManager.NpsState.DONE, nps.getState())
    }

    @Test fun paywallOpensOnStartFromTheSecondDayWithoutPremium() {
        val context = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
        // Records the first day as yesterday, using commit so it is written before the activity
        // starts.
        context.getSharedPreferences("payment_on_start", android.content.Context.MODE_PRIVATE).edit()
            .putLong("first_day", org.threeten.bp.LocalDate.now().minusDays(1).toEpochDay()).commit()
        app = ActivityScenario.launch(MainActivity::class.java)
        // Posts ToHome straight to NavigationViewModel, so home opens without going through
        // sign-in.
        app.onActivity { it.getViewModel<NavigationViewModel>().navigation.value = NavigationEvent.ToHome }
        idleUntil { app.rootNav.currentDestination!!.id == R.id.payment }
    }
}
