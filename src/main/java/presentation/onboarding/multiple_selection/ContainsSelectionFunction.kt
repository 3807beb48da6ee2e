/*
 * Tests whether an option is in the selected set, for use as the predicate when mapping options to
 * selectable items.
 */
package presentation.onboarding.multiple_selection

import learn.english.lango.domain.model.onboarding.OnboardingOption

class ContainsSelectionFunction(private val selectedItems: Set<OnboardingOption>) : Function1<OnboardingOption, Boolean> {
    override fun invoke(option: OnboardingOption): Boolean {
        return selectedItems.contains(option)
    }
}
