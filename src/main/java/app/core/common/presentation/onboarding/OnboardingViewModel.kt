/*
 * Holds the onboarding's state across its screens. The flow decides which screen index comes next,
 * and every answer rebuilds the user by copy. One-shot events tell the host to switch screen or to
 * ask for sign-up. At the end of the flow, the answers go to ObRepository before the sign-up event
 * fires.
 */
package app.core.common.presentation.onboarding

import androidx.lifecycle.MutableLiveData
import app.data.repositories.ObRepository
import core.common.presentation.base.BaseViewModel
import learn.english.lango.domain.model.onboarding.OnboardingUser
import learn.english.app.domain.factory.ObUserFactory
import learn.english.lango.billing.model.Purchase
import learn.english.lango.domain.entity.LanguageLevel
import learn.english.lango.domain.entity.ObFlow
import learn.english.lango.domain.model.ObScreen
import learn.english.lango.domain.model.ScreenData
import learn.english.lango.domain.model.SystemLanguage
import learn.english.lango.utils.HapticFeedback
import lib.core.presentation.livedata.SingleLiveEvent
import org.threeten.bp.DayOfWeek
import org.threeten.bp.Duration

/**
 * The onboarding's shared view model: its flow of screens, the screen shown and the user that the
 * screens' answers build. The screens reach it under several names; the user too.
 */
class OnboardingViewModel(
    val flow: ObFlow,
    nativeLanguage: SystemLanguage,
    obUserFactory: ObUserFactory,
    val hapticFeedback: HapticFeedback,
    private val obRepository: ObRepository
) : BaseViewModel() {
    /**
     * Starts as a fresh user for the native language. If it is ever set to null, updateUser drops
     * every later answer.
     */
    val userLiveData = MutableLiveData<OnboardingUser?>(obUserFactory.create(nativeLanguage))
    val userParams get() = userLiveData
    val onboardingUser get() = userLiveData
    val onboardingData get() = userLiveData

    /** The index of the screen to open. */
    val screenChanged = SingleLiveEvent<Int>()
    val authRequested = SingleLiveEvent<Unit>()
    val progressVisible = MutableLiveData(false)
    val finishRequested = SingleLiveEvent<Unit>()

    /**
     * An index with no screen, such as one past the end, gives an UNDEFINED screen rather than
     * null.
     */
    fun screenAt(index: Int) = flow.screenAt(index) ?: ScreenData(ObScreen.UNDEFINED)
    fun findStep(index: Int) = screenAt(index)
    fun stepFor(index: Int) = screenAt(index)

    /** Opens the screen after the given one; after the last, sign-up is asked for. */
    fun openNextScreen(index: Int) {
        // With 5 screens, index 3 opens index 4. Index 4 is the last, so it leads to sign-up.
        if (index + 1 < flow.screens.size) {
            screenChanged.value = index + 1
        } else {
            // Stored before the event fires, so whatever handles the event finds the answers in
            // the repository.
            obRepository.onboardingUser = userLiveData.value
            authRequested.value = Unit
        }
    }

    fun loadScreen(index: Int) {
        // Unlike openNextScreen, there is no bounds check: the index is emitted as given.
        screenChanged.value = index
    }

    fun selectLanguageLevel(level: LanguageLevel) = updateUser { it.copy(languageLevel = level) }

    /** The time of day, as the time since midnight. */
    fun onLessonTimeChanged(time: Duration) = updateUser { it.copy(lessonTime = time) }

    /** The day is added to the lesson days, or taken out; the days stay in week order. */
    fun onLessonWeekdayClick(day: DayOfWeek) = updateUser {
        // Clicking a chosen day removes it. Otherwise the day is added and the list sorted in
        // DayOfWeek order, so [MONDAY, FRIDAY] plus WEDNESDAY gives [MONDAY, WEDNESDAY, FRIDAY].
        it.copy(lessonWeekdays = if (day in it.lessonWeekdays) it.lessonWeekdays - day else (it.lessonWeekdays + day).sorted())
    }

    /** A purchase made on a paywall screen of the flow is recorded and the flow goes on. */
    fun onPurchasesChanged(purchases: Set<Purchase>, screen: String) {
        // An empty set neither marks a purchase nor moves the flow.
        if (purchases.isEmpty()) return
        updateUser { it.copy(wasPurchaseMade = true) }
        // The paywall's position is found by matching its ObScreen name, and the flow goes on from
        // that position.
        openNextScreen(flow.screens.indexOfFirst { it.screen.name == screen })
    }

    /** A restored purchase goes on like a bought one. */
    fun onPurchasesRestored(purchases: Set<Purchase>, screen: String) = onPurchasesChanged(purchases, screen)

    private fun updateUser(change: (OnboardingUser) -> OnboardingUser) {
        // A null user stays null, and the change is skipped.
        userLiveData.value = userLiveData.value?.let(change)
    }
}
