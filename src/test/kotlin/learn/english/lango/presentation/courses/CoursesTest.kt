/*
 * Covers the home tab's lesson list and the course list against BackendStandIn. It opens a free
 * lesson, meets the paywall for a locked lesson and unlocks it by a purchase, picks another
 * course, and handles a course still in development and a failed load recovered by retry.
 * mainCourseTab waits for home and for its rows each time, so a fresh tab view is used after every
 * return. click only drains tasks already due, so delayed work must be awaited with idleUntil.
 */
package learn.english.lango.presentation.courses

import android.os.Looper
import learn.english.lango.StandInTest
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import learn.english.lango.BuildConfig
import learn.english.lango.R
import learn.english.lango.idleUntil
import learn.english.lango.launchHome
import learn.english.lango.rootNav
import learn.english.lango.shownFragment
import com.android.billingclient.api.BillingClient
import learn.english.lango.data.billing.ProductIds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class CoursesTest : StandInTest() {


    /** The main course tab's view, once its lessons are listed. */
    private fun mainCourseTab(): View {
        idleUntil { app.rootNav.currentDestination!!.id == R.id.home }
        val tab = app.shownFragment(R.id.navHostContainerHome).requireView()
        // isShown alone is not enough; the rows appear only after the lessons load.
        idleUntil { tab.list(R.id.rvLessons).run { isShown && childCount > 0 } }
        return tab
    }

    private fun View.list(id: Int) = findViewById<RecyclerView>(id)!!

    /**
     * findViewHolderForAdapterPosition returns a holder only for rows that are laid out, so the
     * position must be on screen or the !! throws.
     */
    private fun View.item(listId: Int, position: Int) = list(listId).findViewHolderForAdapterPosition(position)!!.itemView

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    private fun click(view: View) {
        app.onActivity { view.performClick() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * popBackStack with inclusive false keeps home on the stack and removes everything above it.
     */
    private fun back() = app.onActivity { app.rootNav.popBackStack(R.id.home, false) }

    @After fun resetStore() = BillingClient.resetTestPurchases()

    @Test fun mainCourseTabListsTheCurrentCourseAndOpensALessonThePaywallOrTheCourseList() {
        app = launchHome()
        var tab = mainCourseTab()
        assertEquals("Your course: A1.1", tab.text(R.id.tvCurrentCourseTitle))
        // itemCount counts every lesson of the course, not only the rows laid out.
        assertEquals(3, tab.list(R.id.rvLessons).adapter!!.itemCount)
        click(tab.item(R.id.rvLessons, 1))
        assertEquals(R.id.lesson, app.rootNav.currentDestination!!.id)
        // Row 1 opens the lesson screen, with that lesson's id passed as the lessonId argument.
        assertEquals(102, app.rootNav.currentBackStackEntry!!.arguments!!.getInt("lessonId"))
        back()
        tab = mainCourseTab()
        click(tab.item(R.id.rvLessons, 2))
        // Row 2 is locked, so the same tap leads to the payment screen instead.
        assertEquals(R.id.payment, app.rootNav.currentDestination!!.id)
        // A purchase there unlocks the lesson at once.
        ProductIds.values().forEach { BillingClient.makeTestPurchase(it.productId) }
        var paywall: View? = null
        // The paywall is a child fragment in paywallContainer on the payment screen; the loop
        // keeps the last view it found until its continue button is enabled.
        idleUntil { paywall = app.shownFragment().childFragmentManager.findFragmentById(R.id.paywallContainer)?.view; paywall?.findViewById<View>(R.id.btnContinue)?.isEnabled == true }
        click(paywall!!.findViewById(R.id.btnContinue)!!)
        // After the purchase, the same row opens the lesson.
        click(mainCourseTab().item(R.id.rvLessons, 2))
        assertEquals(R.id.lesson, app.rootNav.currentDestination!!.id)
        back()
        click(mainCourseTab().findViewById<View>(R.id.tvSeeAllCourses)!!)
        assertEquals(R.id.courses, app.rootNav.currentDestination!!.id)
    }

    /**
     * The taller screen lets the course list lay out enough rows for the holders at positions 1
     * and 2 to exist.
     */
    @Config(qualifiers = "h1200dp")
    @Test fun aCoursePickedInTheListBecomesTheMainCourseAndALockedOneOpensThePaywall() {
        app = launchHome()
        click(mainCourseTab().findViewById<View>(R.id.tvSeeAllCourses)!!)
        val list = app.shownFragment().requireView()
        idleUntil { list.list(R.id.rvCourses).childCount > 2 }
        // A vertical list's gap goes between its items, not before them.
        list.list(R.id.rvCourses).run { assertEquals(getChildAt(0).left, getChildAt(1).left); assertTrue(getChildAt(1).top > getChildAt(0).bottom) }
        click(list.item(R.id.rvCourses, 2))
        assertEquals(R.id.payment, app.rootNav.currentDestination!!.id)
        app.onActivity { app.rootNav.popBackStack() }
        idleUntil { app.rootNav.currentDestination!!.id == R.id.courses }
        click(app.shownFragment().requireView().item(R.id.rvCourses, 1))
        idleUntil { backend.courseProgress.getValue("").selectedLessonId == 201 }
        idleUntil { mainCourseTab().text(R.id.tvCurrentCourseTitle) == "Your course: A2" }
    }

    @Config(qualifiers = "h1600dp")
    @Test fun aCourseInDevelopmentOffersANotificationOnce() {
        app = launchHome()
        click(mainCourseTab().findViewById<View>(R.id.tvSeeAllCourses)!!)
        val list = app.shownFragment().requireView()
        idleUntil { list.list(R.id.rvCourses).childCount > 3 }
        click(list.item(R.id.rvCourses, 3))
        // Picking the in-development course returns to home, where an overlay with a notify button
        // is awaited.
        idleUntil { app.rootNav.currentDestination!!.id == R.id.home }
        val tab = app.shownFragment(R.id.navHostContainerHome).requireView()
        idleUntil { tab.findViewById<View>(R.id.llInDevOverlay)!!.isShown }
        val notify = tab.findViewById<Button>(R.id.btnNotify)!!
        assertEquals("Notify me when it is ready", notify.text.toString())
        click(notify)
        // After one tap the button is disabled and its text changes, so the offer cannot be taken
        // twice.
        assertFalse(notify.isEnabled)
        assertEquals("We will notify you", notify.text.toString())
    }

    @Test fun aFailedLoadShowsTheErrorAndItsRetryLoadsTheLessons() {
        // The backend closes before launch, so home's first load fails and the empty state's
        // action button shows.
        backend.close()
        app = launchHome()
        val tab = app.shownFragment(R.id.navHostContainerHome).requireView()
        idleUntil { tab.findViewById<View>(R.id.btnEmptyStateAction)!!.isShown }
        BackendStandIn(BuildConfig.BASE_URL).use {
            click(tab.findViewById<View>(R.id.btnEmptyStateAction)!!)
            idleUntil { tab.list(R.id.rvLessons).run { isShown && childCount == 3 } }
        }
    }
}
