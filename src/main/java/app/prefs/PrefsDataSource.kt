/*
 * Declares the app's stored settings, sync dates, session tokens and onboarding cache.
 * Implementations decide how things are stored. The Flow members let callers follow a setting as
 * it changes.
 */
package app.prefs

import kotlinx.coroutines.flow.Flow
import learn.english.lango.Environment
import learn.english.lango.domain.entity.ObFlow
import learn.english.lango.domain.model.AppearanceMode
import learn.english.lango.domain.model.SystemLanguage
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime

/** The app's stored settings and session. */
interface PrefsDataSource {
    fun clearAll()
    /**
     * Takes no value: the implementation chooses the date stored.
     */
    fun setCoursesProgressSyncDate()
    fun getCoursesProgressSyncDate(): LocalDateTime?
    fun setSystemLanguage(language: SystemLanguage)
    fun getSystemLanguage(): SystemLanguage
    fun observeSystemLanguage(): Flow<SystemLanguage>
    fun setAppearanceMode(mode: AppearanceMode)
    fun observeAppearanceMode(): Flow<AppearanceMode>
    fun getVocabularySyncDate(): LocalDateTime?
    fun setVocabularySyncDate()
    fun clearVocabularySyncDate()
    fun getLocalNotificationsVersion(): Int
    fun setLocalNotificationsVersion(version: Int)
    fun getLastWodSyncDate(): LocalDate?
    fun setLastWodSyncDate(localDateTime: LocalDate?)
    fun isFirstLaunch(): Boolean
    fun getToken(): String?
    fun setToken(token: String)
    fun setRefreshToken(refreshToken: String)
    fun clearSession()
    fun markFirstTrainingCompleted()
    fun markAuthScreenShown()
    /**
     * The onboarding flow members suspend, unlike the other accessors, and getObFlow may return
     * null.
     */
    suspend fun getObFlow(): ObFlow?
    suspend fun saveObFlow(obFlow: ObFlow)
    suspend fun clearObFlow()
    fun setVibrationEnabled(isEnabled: Boolean)
    fun observeVibrationEnabled(): Flow<Boolean>
    fun setTrainingHackEnabled(isEnabled: Boolean)
    fun observeTrainingHackEnabled(): Flow<Boolean>
    fun setEnvironment(environment: Environment)
    fun getEnvironment(): Environment
    /**
     * CourseListViewModel reads this once when it is built, and calls markDevNotifyButtonPressed
     * when its notify button is tapped.
     */
    fun isDevNotifyButtonPressed(): Boolean
    fun markDevNotifyButtonPressed()
    fun getOrCreateDeviceId(): String
}
