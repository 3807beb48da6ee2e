/*
 * Manages the account session. Each sign-in or sign-up returns a session: its tokens go to the
 * prefs, and its user goes into a state flow that the app observes. syncUser refreshes that user
 * from the backend when a token exists. clearUser and clearUserData end the session, and
 * clearUserData also deletes the account. The interests calls go straight to the backend.
 */
package app.data.repositories

import learn.english.lango.domain.entity.TagType
import learn.english.lango.data.network.model.ApiInterests
import app.data.network.mapper.SignUpAnonymouslyDataToApiMapper
import app.domain.models.User
import core.common.analytics.Analytics
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import app.purchases.domain.BillingManager
import learn.english.lango.billing.model.ProductType
import app.prefs.PrefsDataSource
import learn.english.lango.domain.model.onboarding.ObUser
import learn.english.lango.data.network.LangoApi
import learn.english.lango.data.network.model.ApiSession
import learn.english.lango.data.network.model.request.ApiResetPasswordRequest
import learn.english.lango.data.network.model.request.ApiSignInRequest
import learn.english.lango.domain.entity.SignUpData
import learn.english.lango.domain.model.SystemLanguage

/** The account: sign-up with the onboarding's answers, sign-in, password reset; the session goes to the prefs. */
class UserRepository(
    private val api: LangoApi,
    private val prefs: PrefsDataSource,
    private val signUpMapper: SignUpAnonymouslyDataToApiMapper,
    private val billingManager: BillingManager,
    val abTestStorage: AbTestStorage,
    val analytics: Analytics
) {
    /**
     * Null while signed out, and null at start until syncUser or a new session sets it.
     */
    private val userFlow = MutableStateFlow<User?>(null)
    val currentUser get() = userFlow.value
    fun getUserFlow(): Flow<User?> = userFlow

    suspend fun signIn(email: String, password: String) = startSession(api.signIn(ApiSignInRequest(email, password)))

    /**
     * The device id becomes the account id, the native language is used as the source language,
     * and English is the target. Surname is null. Purchases are sent only when the billing
     * connection succeeds; otherwise null. Interests are the book tags followed by the article
     * tags, with a missing list counting as empty.
     */
    suspend fun signUp(email: String, password: String, answers: ObUser) = startSession(api.signUp(signUpMapper.map(
        SignUpData(
            id = prefs.getOrCreateDeviceId(),
            name = answers.name,
            surname = null,
            email = email,
            password = password,
            nativeLanguage = answers.nativeLanguage,
            sourceLanguage = answers.nativeLanguage,
            targetLanguage = SystemLanguage.ENGLISH,
            lessonDuration = answers.lessonDuration,
            lessonWeekdays = answers.lessonWeekdays,
            lessonTime = answers.lessonTime,
            goalsGrades = answers.goalsGrades,
            purchases = if (billingManager.connect()) billingManager.queryPurchases(ProductType.SUBSCRIPTION) else null,
            interests = answers.bookTags.orEmpty() + answers.articleTags.orEmpty(),
            recommendedBook = answers.recommendedBook
        )
    )))

    suspend fun resetPassword(email: String) = api.resetPassword(ApiResetPasswordRequest(email))

    /** The tags (book genres and article themes) the user chose. */
    suspend fun getInterests(): List<Int> = api.getInterests()

    /** The user's tags of the type become these. */
    suspend fun setInterests(type: TagType, tagIds: List<Int>): List<Int> = api.setInterests(ApiInterests(type.apiKey, tagIds))

    /** The account of the session kept in the prefs, from the backend; none without a session. */
    suspend fun syncUser() {
        // With no token, no request is made and the user becomes null.
        userFlow.value = prefs.getToken()?.let { api.getUser() }
    }

    /** Logout: the session is gone from the device. */
    fun clearUser() {
        prefs.clearSession()
        userFlow.value = null
    }

    /** The account is deleted on the backend, then every setting and the session on the device. */
    suspend fun clearUserData() {
        // The backend is asked only when there is a token. If deleteUser throws, the prefs are not
        // cleared.
        if (prefs.getToken() != null) api.deleteUser()
        prefs.clearAll()
        userFlow.value = null
    }

    private fun startSession(session: ApiSession) {
        prefs.setToken(session.token)
        prefs.setRefreshToken(session.refreshToken)
        // The tokens are stored before the user is published, so anything reacting to the new user
        // finds the session in the prefs.
        userFlow.value = User(session.userId, session.email)
    }
}
