/*
 * Domain data for a new account, plus the fixed books the onboarding can recommend. Languages,
 * durations, weekdays and goals are typed values, while the account fields, purchases, interests
 * and the book may be null.
 */
package learn.english.lango.domain.entity

import learn.english.lango.R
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
enum class RecommendedBook(val id: Int, val cover: Int, val author: Int, val title: Int, val analyticsName: String) {
    /**
     * cover, author and title are Android resource ids, not text, and analyticsName is a fixed
     * lowercase name. Adding a book needs all five values.
     */
    ALICE_IN_WONDERLAND(1, R.drawable.img_book_alice, R.string.book_alice_author, R.string.book_alice_title, "alice in wonderland"),
    SHERLOCK_HOLMES(2, R.drawable.img_book_sherlock, R.string.book_sherlock_author, R.string.book_sherlock_title, "sherlock holmes"),
    THE_LITTLE_PRINCE(3, R.drawable.img_book_little_prince, R.string.book_little_prince_author, R.string.book_little_prince_title, "the little prince")
}
