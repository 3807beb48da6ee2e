/*
 * Supplies the fixed option list for each multiple-selection onboarding screen, in the order
 * written here.
 */
package learn.english.lango.domain.interactors

import learn.english.lango.domain.model.onboarding.OnboardingOption
import learn.english.lango.domain.model.onboarding.OnboardingOption.*
import learn.english.lango.domain.model.ObScreen

/** The options of a multiple-selection screen of the onboarding. */
class GetObMultipleSelectionItemsByScreen {
    /**
     * Only LANGUAGE_ASPECTS, WHERE_TO_START, LANGUAGE_SKILLS and STUDIED_ENGLISH have options.
     * Every other ObScreen throws IllegalArgumentException, so callers must pass one of these
     * four.
     */
    operator fun invoke(screen: ObScreen): List<OnboardingOption> = when (screen) {
        ObScreen.LANGUAGE_ASPECTS -> listOf(Spelling, Vocabulary, Pronunciation, Punctuation, PhrasalVerbs)
        ObScreen.WHERE_TO_START -> listOf(TakeCourses, ReadBooks, LearnWords)
        ObScreen.LANGUAGE_SKILLS -> listOf(Reading, Writing, Listening, Speaking)
        ObScreen.STUDIED_ENGLISH -> listOf(AtSchool, AtCollege, ByMyself, CompleteBeginner)
        else -> throw IllegalArgumentException("No multiple selection items for $screen")
    }
}
