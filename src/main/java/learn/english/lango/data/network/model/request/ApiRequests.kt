/*
 * Request bodies for sign-up, sign-in, password reset and the NPS survey.
 */
package learn.english.lango.data.network.model.request

import learn.english.lango.data.network.model.ApiPurchase

data class ApiLanguagePair(val code: String, val translation: String)

/**
 * The fields id through password are all nullable, so a sign-up may carry no account details.
 * Schedule and goals are plain Ints and strings, and purchase is a single optional ApiPurchase.
 */
data class ApiSignUpAnonymouslyData(
    val id: String?,
    val name: String?,
    val surname: String?,
    val email: String?,
    val password: String?,
    val nativeLanguage: String,
    val sourceCode: String,
    val targetCode: String,
    val lessonDuration: Int,
    val lessonWeekdays: List<String>,
    val lessonTime: Int,
    val grammar: Int,
    val vocabulary: Int,
    val listening: Int,
    val speaking: Int,
    val purchase: ApiPurchase?,
    val interests: List<Int>?,
    val wordId: Int?
)

data class ApiSignInRequest(val email: String, val password: String)

data class ApiResetPasswordRequest(val email: String)

/** One answer of the NPS survey: a rating, stars, feedback or an email. */
data class ApiNpsRequest(
    val rating: Int? = null,
    val stars: Int? = null,
    val feedback: String? = null,
    val hasCompliance: Boolean? = null,
    val email: String? = null
)
