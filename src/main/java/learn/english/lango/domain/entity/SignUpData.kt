package learn.english.lango.domain.entity

import learn.english.lango.billing.model.Purchase
import learn.english.lango.domain.model.SystemLanguage
import org.threeten.bp.DayOfWeek
import org.threeten.bp.Duration

/** A new account with the answers of the onboarding. */
data class SignUpData(
    val id: String?,
    val name: String?,
    val surname: String?,
    val email: String?,
    val password: String?,
    val nativeLanguage: SystemLanguage,
    val sourceLanguage: SystemLanguage,
    val targetLanguage: SystemLanguage,
    val lessonDuration: Duration,
    val lessonWeekdays: List<DayOfWeek>,
    val lessonTime: Duration,
    val goalsGrades: GoalsGrades,
    val purchases: List<Purchase>?,
    val interests: List<Int>?,
    val recommendedBook: RecommendedBook?
)

/** A book that the onboarding recommends; id is the book's id on the backend. */
enum class RecommendedBook(val id: Int) {
    ALICE_IN_WONDERLAND(1), SHERLOCK_HOLMES(2), THE_LITTLE_PRINCE(3)
}
