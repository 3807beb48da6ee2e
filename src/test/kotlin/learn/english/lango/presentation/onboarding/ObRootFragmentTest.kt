/*
 * Tests the onboarding flow under Robolectric, with each test starting past the GDPR step and the
 * root onboarding host showing its first screen. Every screen shares the host's
 * OnboardingViewModel: its flow lists the screens in order, and its userLiveData collects the
 * answers. Tests jump to a screen with open and make a pick through rows, sliders, pickers or
 * chips. They then check the user field the pick set and press continue, which must move stepId
 * forward by one. The last tests cover the grammar questions and the self-advancing creating plan
 * screen, driven by moving the main looper's clock.
 */
package learn.english.lango.presentation.onboarding

import android.os.Looper
import learn.english.lango.StandInTest
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TimePicker
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import learn.english.lango.utils.widgets.TextCellView
import org.threeten.bp.DayOfWeek
import java.time.Duration
import androidx.recyclerview.widget.RecyclerView
import app.core.common.presentation.onboarding.OnboardingViewModel
import com.google.android.material.slider.Slider
import learn.english.lango.domain.model.onboarding.OnboardingOption
import learn.english.lango.domain.model.onboarding.OnboardingUser
import learn.english.lango.R
import learn.english.lango.domain.entity.GradeLevel
import learn.english.lango.domain.entity.LanguageLevel
import learn.english.lango.domain.entity.LessonStatus
import learn.english.lango.domain.model.ObScreen
import learn.english.lango.domain.model.SystemLanguage
import learn.english.lango.domain.model.onboarding.TargetLevel
import learn.english.lango.idleUntil
import learn.english.lango.launchPastGdpr
import learn.english.lango.presentation.base.BaseFragment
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

@RunWith(RobolectricTestRunner::class)
class ObRootFragmentTest : StandInTest() {

    @Before fun setUp() { app = launchPastGdpr() }

    /**
     * Read again on each access so it follows whatever screen the host shows now; the cast fails
     * if that fragment is not a BaseFragment.
     */
    private val screen get() = app.shownFragment(R.id.navContainerObRoot) as BaseFragment
    private val host get() = screen.onboardingViewModel
    /**
     * The collected answers, expected to be non-null once the flow has started.
     */
    private val user: OnboardingUser get() = host.userLiveData.value!!

    /** Opens the flow's screen of that kind, as the host does on each continue. */
    private fun open(kind: ObScreen) {
        // indexOfFirst picks the first flow screen of that kind, and the assertion confirms that
        // the shown step really is that screen.
        app.onActivity { host.loadScreen(host.flow.screens.indexOfFirst { it.screen == kind }) }
        idle()
        assertEquals(kind, host.screenAt(screen.stepId).screen)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /** Scrolls to a row and taps it once the list shows it (lists diff off the main thread). */
    private fun tapRow(index: Int) {
        val list = screen.requireView().findViewById<RecyclerView>(R.id.rvList)!!
        // The item count is polled, then the row is scrolled into view and its holder awaited,
        // because findViewHolderForAdapterPosition returns null for rows not laid out.
        idleUntil { (list.adapter?.itemCount ?: 0) > index }
        app.onActivity { list.scrollToPosition(index) }
        idleUntil { list.findViewHolderForAdapterPosition(index) != null }
        app.onActivity { list.findViewHolderForAdapterPosition(index)!!.itemView.performClick() }
        idle()
    }
    private val continueButton get() = screen.requireView().findViewById<Button>(R.id.btnContinue)!!

    /** Continue is enabled and leads to the flow's next screen. */
    private fun continueToNext() {
        // Steps are numbered by position in the flow, so one continue must take step n to n + 1.
        val step = screen.stepId
        idleUntil { continueButton.isEnabled }
        app.onActivity { continueButton.performClick() }
        idle()
        assertEquals(step + 1, screen.stepId)
    }

    @Test fun flowOpensItsScreensInOrderWithProgressAndBackAndEndsInSignUpPastThePaywall() {
        assertTrue(screen is learn.english.lango.presentation.onboarding.native_language.ObNativeLanguageFragment)
        val progress = app.shownFragment().requireView().findViewById<ProgressBar>(R.id.pbObProgress)!!
        continueToNext()
        // After one continue the bar must read 2000 divided by the screen count, using integer
        // division; with 40 screens that would be 50.
        idleUntil { progress.progress == 2000 / host.flow.screens.size }
        app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        idle()
        assertEquals(0, screen.stepId)
        open(ObScreen.PAYMENTS_LANGO1)
        // Closing the paywall leaves onboarding for signIn in the root navigation.
        app.onActivity { screen.requireView().findViewById<android.view.View>(R.id.btnClose)!!.performClick() }
        idle()
        assertEquals(R.id.signIn, app.rootNav.currentDestination!!.id)
    }

    @Test fun nativeLanguagePickIsStored() {
        // Rows follow SystemLanguage's declaration order, so Spanish's index in values() is its
        // row.
        tapRow(SystemLanguage.values().indexOf(SystemLanguage.SPANISH))
        assertEquals(SystemLanguage.SPANISH, user.nativeLanguage)
        continueToNext()
    }

    @Test fun userNameIsStoredWhenValid() {
        open(ObScreen.NAME)
        val name = screen.requireView().findViewById<EditText>(R.id.etName)!!
        // A 21-character name keeps continue disabled, while Anna is accepted and stored.
        app.onActivity { name.setText("A".repeat(21)) }
        assertFalse(continueButton.isEnabled)
        app.onActivity { name.setText("Anna") }
        continueToNext()
        assertEquals("Anna", user.name)
    }

    @Test fun languageLevelPickIsStored() {
        open(ObScreen.LANGUAGE_LEVEL)
        assertFalse(continueButton.isEnabled)
        // Continue stays off until a level is picked, and rows follow LanguageLevel's ordinals.
        tapRow(LanguageLevel.INTERMEDIATE.ordinal)
        assertEquals(LanguageLevel.INTERMEDIATE, user.languageLevel)
        continueToNext()
    }

    @Test fun languageDomainSlidersSetTheGoals() {
        open(ObScreen.LANGUAGE_DOMAINS)
        app.onActivity { screen.requireView().findViewById<android.view.View>(R.id.gsbWriting)!!.findViewById<Slider>(R.id.slider)!!.value = 9f }
        assertEquals(GradeLevel.NINE, user.goalsGrades.grammar)
        continueToNext()
    }

    @Test fun targetLevelPickIsStored() {
        open(ObScreen.TARGET_LEVEL)
        tapRow(TargetLevel.B2.ordinal)
        assertEquals(TargetLevel.B2, user.targetLevel)
        continueToNext()
    }

    @Test fun motivationPickIsStored() {
        open(ObScreen.MOTIVATION)
        // Rows follow LessonStatus ordinals, so WORK's ordinal is its row.
        tapRow(LessonStatus.WORK.ordinal)
        assertEquals(LessonStatus.WORK, user.motivation)
        continueToNext()
    }

    @Test fun multipleSelectionStoresEveryPickAndCompleteBeginnerStandsAlone() {
        open(ObScreen.LANGUAGE_ASPECTS)
        // Picks are kept in tap order: rows 0 and 2 store Spelling then Pronunciation under
        // LANGUAGE_ASPECTS.
        tapRow(0); tapRow(2)
        assertEquals(listOf(OnboardingOption.Spelling, OnboardingOption.Pronunciation), user.multipleSelectionItems[ObScreen.LANGUAGE_ASPECTS])
        continueToNext()
        open(ObScreen.STUDIED_ENGLISH)
        // After rows 0 and 3 only CompleteBeginner is kept, and tapping row 1 then leaves only
        // AtCollege, so CompleteBeginner never shares the list with another pick.
        tapRow(0); tapRow(3)
        assertEquals(listOf(OnboardingOption.CompleteBeginner), user.multipleSelectionItems[ObScreen.STUDIED_ENGLISH])
        tapRow(1)
        assertEquals(listOf(OnboardingOption.AtCollege), user.multipleSelectionItems[ObScreen.STUDIED_ENGLISH])
    }

    @Test fun singleSelectionPickIsStored() {
        open(ObScreen.FAVORITE_BOOKS)
        tapRow(1)
        assertEquals(OnboardingOption.HarryPotter, user.singleSelectionItems[ObScreen.FAVORITE_BOOKS])
        continueToNext()
    }

    @Test fun lessonDurationPickedOnTheWheelIsStored() {
        open(ObScreen.LESSON_DURATION)
        tapRow(5)
        // Each poll moves the clock 100 ms so the wheel can settle; row 5 must end up stored as a
        // 30-minute duration.
        idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); user.lessonDuration == org.threeten.bp.Duration.ofMinutes(30) }
        continueToNext()
    }

    @Test fun lessonTimePickedIsStored() {
        open(ObScreen.LESSON_TIME)
        // Setting the picker to 7:30 stores 7 × 60 + 30 = 450 minutes as lessonTime.
        app.onActivity { screen.requireView().findViewById<TimePicker>(R.id.timePicker)!!.apply { hour = 7; minute = 30 } }
        assertEquals(org.threeten.bp.Duration.ofMinutes(7 * 60 + 30), user.lessonTime)
        continueToNext()
    }

    @Test fun lessonWeekdaysToggleAndNeedOneDay() {
        open(ObScreen.LESSON_WEEKDAYS)
        // threeten's DayOfWeek starts at MONDAY with ordinal 0, so rows run Monday to Sunday.
        // After the Saturday tap, the stored days are Monday through Saturday.
        tapRow(DayOfWeek.SATURDAY.ordinal)
        assertEquals(DayOfWeek.values().take(6), user.lessonWeekdays)
        (0..5).forEach { tapRow(it) }
        idleUntil { !continueButton.isEnabled }
        tapRow(DayOfWeek.SUNDAY.ordinal)
        continueToNext()
        assertEquals(listOf(DayOfWeek.SUNDAY), user.lessonWeekdays)
    }

    /** Checks chips of the stand-in's tags; continue needs three. */
    private fun pickTags(kind: ObScreen): List<Int> {
        open(kind)
        val group = screen.requireView().findViewById<ChipGroup>(R.id.tagsGroup)!!
        // The chips are built from the backend's tags, so all six must arrive before any is
        // checked.
        idleUntil { group.childCount == 6 }
        app.onActivity { (0..1).forEach { (group.getChildAt(it) as Chip).isChecked = true } }
        assertFalse(continueButton.isEnabled)
        app.onActivity { (group.getChildAt(2) as Chip).isChecked = true }
        // Read before continuing, because these ids are what the user's tag list must equal.
        val checked = group.checkedChipIds
        continueToNext()
        return checked
    }

    @Test fun bookGenresFromTheBackendArePickedAndStayCheckedWhenTheScreenIsMadeAgain() {
        val picked = pickTags(ObScreen.TAGS_BOOKS)
        // Book genre chips carry ids 1 to 6, the same ids that are stored in bookTags.
        assertTrue(picked.all { it in 1..6 })
        assertEquals(picked, user.bookTags)
        app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        idle()
        // Going back and recreating the activity rebuilds the screen, which must check the stored
        // picks again and keep continue enabled.
        app.recreate()
        idleUntil { screen.view?.findViewById<ChipGroup>(R.id.tagsGroup)?.childCount == 6 }
        assertEquals(picked.sorted(), screen.requireView().findViewById<ChipGroup>(R.id.tagsGroup)!!.checkedChipIds.sorted())
        assertTrue(continueButton.isEnabled)
    }

    @Test fun articleThemesFromTheBackendArePicked() {
        val picked = pickTags(ObScreen.TAGS_ARTICLES)
        // Article theme chips carry ids 101 to 106.
        assertTrue(picked.all { it in 101..106 })
        assertEquals(picked, user.articleTags)
    }

    @Test fun grammarTestRecordsAnswersFromIntroToOutro() {
        open(ObScreen.GRAMMAR_INTRO)
        continueToNext()
        assertEquals(ObScreen.GRAMMAR_Q1, host.screenAt(screen.stepId).screen)
        // Tapping option2 records 1 for ob_grammar_q1 and, after some clock time, moves on to Q2
        // without continue.
        app.onActivity { screen.requireView().findViewById<TextCellView>(R.id.option2)!!.performClick() }
        idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); host.screenAt(screen.stepId).screen == ObScreen.GRAMMAR_Q2 }
        assertEquals(mapOf("ob_grammar_q1" to 1), user.grammarTestAnswers)
        app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        idle()
        // Answering again after going back also moves on to Q2.
        app.onActivity { screen.requireView().findViewById<TextCellView>(R.id.option1)!!.performClick() }
        idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); host.screenAt(screen.stepId).screen == ObScreen.GRAMMAR_Q2 }
        app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        idle()
        assertEquals(ObScreen.GRAMMAR_Q1, host.screenAt(screen.stepId).screen)
        open(ObScreen.GRAMMAR_OUTRO)
        app.onActivity { continueButton.performClick() }
        idleUntil { host.screenAt(screen.stepId).screen == ObScreen.PERSONAL_PLAN } // the creating plan in between moves on by itself
    }

    @Test fun creatingPlanMovesOnByItselfToThePersonalPlanOfTheAnswers() {
        // The motivation is set before the screen loads, so the personal plan's goal reads To
        // travel.
        app.onActivity { host.userLiveData.value = user.copy(motivation = LessonStatus.TRAVEL) }
        app.onActivity { host.loadScreen(host.flow.screens.indexOfFirst { it.screen == ObScreen.CREATING_PLAN }) }
        // Each poll moves the clock one second, which lets creating plan advance by itself.
        idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); host.screenAt(screen.stepId).screen == ObScreen.PERSONAL_PLAN }
        val goal = screen.requireView().findViewById<android.view.View>(R.id.ppivGoal)!!
        assertEquals("To travel", goal.findViewById<android.widget.TextView>(R.id.tvSubtitle)!!.text.toString())
    }
}
