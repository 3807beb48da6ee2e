/*
 * Toggles one option in the current onboarding user's saved choices for the fragment's screen. It
 * then writes the user back to the host view model's LiveData so observers see the change. On
 * STUDIED_ENGLISH, CompleteBeginner cannot be combined with other options, and other screens do a
 * plain toggle.
 */
package presentation.onboarding.multiple_selection

import learn.english.lango.domain.model.onboarding.OnboardingOption
import learn.english.lango.domain.model.onboarding.OnboardingUser
import learn.english.lango.presentation.onboarding.multiple_selection.ObMultipleSelectionFragment
import learn.english.lango.domain.model.ObScreen

class ToggleSelectionAction(private val fragment: ObMultipleSelectionFragment) : Function1<OnboardingOption, Unit> {
    override fun invoke(item: OnboardingOption) {
        val screen = fragment.screen
        val host = fragment.hostViewModel
        val currentUser: OnboardingUser? = host.onboardingUser.value
        // Works on a mutable copy that keeps insertion order. With no user or no entry for this
        // screen, it starts from an empty set.
        val selection = currentUser?.multipleSelectionItems?.get(screen)?.toMutableSet() ?: linkedSetOf()
        when (screen) {
            // On this screen CompleteBeginner cannot be combined with the other options
            ObScreen.STUDIED_ENGLISH -> if (item == OnboardingOption.CompleteBeginner && !selection.contains(item)) {
                selection.clear()
                selection.add(item)
            } else if (item != OnboardingOption.CompleteBeginner && selection.contains(OnboardingOption.CompleteBeginner)) {
                selection.remove(OnboardingOption.CompleteBeginner)
                selection.add(item)
            } else if (selection.contains(item)) {
                selection.remove(item)
            } else {
                selection.add(item)
            }
            else -> if (selection.contains(item)) selection.remove(item) else selection.add(item)
        }
        // With a null user nothing is stored and null is posted back.
        currentUser?.multipleSelectionItems?.put(screen, selection.toList())
        host.onboardingUser.value = currentUser
    }
}
