/*
 * Stores app settings, session tokens and sync dates in two SharedPreferences files, and exposes
 * some of these values as Flows. Most keys live in prefs, which clearAll wipes; the environment
 * and the device id live in persistentPrefs, which nothing here clears. The instance registers
 * itself as a change listener on prefs, so every write there pushes its key into keyChanges. Each
 * observe* flow emits the current value first, then re-reads its own key whenever that key passes
 * through, debounced by 500 ms. Dates are kept as epoch millis with -1 meaning unset, and the
 * onboarding flow is kept as Gson JSON built through the two mappers.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.google.gson.Gson
import common.utils.date.time.DateTimeUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import learn.english.lango.Environment
import app.data.network.mapper.ScreenListFromApiMapper
import app.data.network.mapper.ScreenListToApiMapper
import learn.english.lango.data.network.model.ApiScreenList
import learn.english.lango.domain.entity.ObFlow
import learn.english.lango.domain.model.AppearanceMode
import learn.english.lango.domain.model.SystemLanguage
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import java.util.Locale
import java.util.UUID

/**
 * Acts as both the data source and the listener for its own prefs file, so writes made through any
 * method here reach the observe* flows.
 */
class PrefsDataSourceImpl(
    context: Context,
    private val gson: Gson,
    private val obFlowFromApiMapper: ScreenListFromApiMapper,
    private val obFlowToApiMapper: ScreenListToApiMapper
) : PrefsDataSource, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Holds every key except CURRENT_ENVIRONMENT and UNIQUE_DEVICE_ID, and is the only file whose
     * changes feed keyChanges.
     */
    private val prefs = context.getSharedPreferences("engular_preferences", Context.MODE_PRIVATE)
    /**
     * Not registered with the listener, so changing these keys never emits into keyChanges.
     */
    private val persistentPrefs = context.getSharedPreferences("beatmaker_persistent_preferences", Context.MODE_PRIVATE)

    // Keys of changed entries in prefs, used to drive the observe* flows
    private val keyChanges = MutableSharedFlow<String>(extraBufferCapacity = 10)

    /**
     * Must run before any observe* flow is collected; without it keyChanges would never receive
     * keys.
     */
    init {
        prefs.registerOnSharedPreferenceChangeListener(this)
    }

    override fun clearAll() {
        prefs.edit { clear() }
    }

    override fun setCoursesProgressSyncDate() {
        val date = DateTimeUtils.toEpochMillis(LocalDateTime.now())
        prefs.edit {
            putLong(COURSES_PROGRESS_LAST_SYNC_DATE, date)
        }
    }

    override fun getCoursesProgressSyncDate(): LocalDateTime? {
        // -1 is the unset sentinel, so a stored value of exactly -1 also reads back as null.
        val date = prefs.getLong(COURSES_PROGRESS_LAST_SYNC_DATE, -1)
        return if (date == -1L) {
            null
        } else {
            DateTimeUtils.toLocalDateTime(date)
        }
    }

    override fun setSystemLanguage(language: SystemLanguage) {
        // commit = true blocks the caller until the write reaches disk, unlike the asynchronous
        // apply used by the other setters.
        prefs.edit(commit = true) {
            putString(CURRENT_SYSTEM_LANGUAGE, language.locale.language)
        }
    }

    override fun getSystemLanguage(): SystemLanguage {
        // On the first call the device locale's language is stored and returned. For example, with
        // a default locale of "en", "en" goes through SystemLanguage.fromCode both when stored and
        // when returned.
        val code = if (prefs.getString(CURRENT_SYSTEM_LANGUAGE, null) == null) {
            val defaultLanguage = Locale.getDefault().language
            setSystemLanguage(SystemLanguage.fromCode(defaultLanguage))
            defaultLanguage
        } else {
            prefs.getString(CURRENT_SYSTEM_LANGUAGE, null)!!
        }
        return SystemLanguage.fromCode(code)
    }

    override fun observeSystemLanguage(): Flow<SystemLanguage> {
        return flow {
            emit(getSystemLanguage())
            // The initial write made inside getSystemLanguage happens before this subscription
            // starts, so it is not emitted twice. If the key is removed, the mapping falls back to
            // the device locale's language. Because of the debounce, writes at 0 ms and 200 ms
            // yield only the second value, 500 ms after it.
            emitAll(
                keyChanges.asSharedFlow().filter { it == CURRENT_SYSTEM_LANGUAGE }
                    .map { prefs.getString(it, null) ?: Locale.getDefault().language }
                    .map { SystemLanguage.fromCode(it) }
                    .debounce(500)
            )
        }
    }

    override fun setAppearanceMode(mode: AppearanceMode) {
        prefs.edit {
            putString(APPEARANCE_MODE, mode.toString())
        }
    }

    /**
     * Not part of PrefsDataSource; it is public here and is also reused by observeAppearanceMode.
     */
    fun getAppearanceMode(): AppearanceMode {
        val value = prefs.getString(APPEARANCE_MODE, null)
        return if (value == null) {
            AppearanceMode.DEFAULT
        } else {
            // valueOf needs the stored string to match an AppearanceMode constant name exactly,
            // and throws IllegalArgumentException otherwise.
            AppearanceMode.valueOf(value)
        }
    }

    override fun observeAppearanceMode(): Flow<AppearanceMode> {
        return flow {
            emit(getAppearanceMode())
            emitAll(
                keyChanges.asSharedFlow().filter { it == APPEARANCE_MODE }
                    .map { getAppearanceMode() }
                    .debounce(500)
            )
        }
    }

    override fun getVocabularySyncDate(): LocalDateTime? {
        val date = prefs.getLong(VOCABULARY_LAST_SYNC_DATE, -1)
        return if (date == -1L) {
            null
        } else {
            DateTimeUtils.toLocalDateTime(date)
        }
    }

    override fun setVocabularySyncDate() {
        val date = DateTimeUtils.toEpochMillis(LocalDateTime.now())
        prefs.edit {
            putLong(VOCABULARY_LAST_SYNC_DATE, date)
        }
    }

    override fun clearVocabularySyncDate() {
        prefs.edit {
            remove(VOCABULARY_LAST_SYNC_DATE)
        }
    }

    /**
     * Returns 0 until a version has been set, and again after clearAll.
     */
    override fun getLocalNotificationsVersion(): Int {
        return prefs.getInt(LOCAL_NOTIFICATIONS_VERSION, 0)
    }

    override fun setLocalNotificationsVersion(version: Int) {
        prefs.edit {
            putInt(LOCAL_NOTIFICATIONS_VERSION, version)
        }
    }

    override fun getLastWodSyncDate(): LocalDate? {
        val date = prefs.getLong(LAST_WOD_SYNC_DATE, -1)
        return if (date == -1L) {
            null
        } else {
            DateTimeUtils.toDate(date)
        }
    }

    override fun setLastWodSyncDate(localDateTime: LocalDate?) {
        // A null date is stored as -1, so getLastWodSyncDate then returns null instead of the key
        // being removed.
        val date = localDateTime?.let { DateTimeUtils.dateToEpochMillis(it) } ?: -1L
        prefs.edit {
            putLong(LAST_WOD_SYNC_DATE, date)
        }
    }

    override fun isFirstLaunch(): Boolean {
        // Defaults to true, so the first call returns true and flips the flag. Later calls return
        // false until clearAll removes the key, after which the next call returns true again and
        // overwrites FIRST_LAUNCH_DATE.
        val isFirstLaunch = prefs.getBoolean(FIRST_LAUNCH_KEY, true)
        if (isFirstLaunch) {
            prefs.edit {
                putBoolean(FIRST_LAUNCH_KEY, false)
                putLong(FIRST_LAUNCH_DATE, DateTimeUtils.toEpochMillis(LocalDateTime.now()))
            }
        }
        return isFirstLaunch
    }

    override fun getToken(): String? {
        return prefs.getString(AUTH_TOKEN, null)
    }

    override fun setToken(token: String) {
        prefs.edit {
            putString(AUTH_TOKEN, token)
        }
    }

    override fun clearSession() {
        // Both tokens are removed in one edit, so the two removals are applied together.
        prefs.edit { remove(AUTH_TOKEN); remove(REFRESH_TOKEN) }
    }

    override fun setRefreshToken(refreshToken: String) {
        prefs.edit {
            putString(REFRESH_TOKEN, refreshToken)
        }
    }

    override fun markFirstTrainingCompleted() {
        prefs.edit {
            putBoolean(FIRST_TRAINING_COMPLETED, true)
        }
    }

    override fun markAuthScreenShown() {
        prefs.edit {
            putBoolean(AUTH_SCREEN_SHOWN, true)
        }
    }

    override suspend fun getObFlow(): ObFlow? {
        // A missing key means no flow has been saved, and null is returned without touching Gson.
        val scope = prefs.getString(OB_SCREEN, null) ?: return null
        // Gson throws if the stored text is not valid JSON for ApiScreenList.
        val result = gson.fromJson(scope, ApiScreenList::class.java)
        return obFlowFromApiMapper.map(result)
    }

    override suspend fun saveObFlow(obFlow: ObFlow) {
        prefs.edit {
            putString(OB_SCREEN, gson.toJson(obFlowToApiMapper.map(obFlow)))
        }
    }

    override suspend fun clearObFlow() {
        prefs.edit {
            // Storing a null string removes the key, so getObFlow returns null afterwards.
            putString(OB_SCREEN, null)
        }
    }

    override fun setVibrationEnabled(isEnabled: Boolean) {
        prefs.edit {
            putBoolean(IS_VIBRATION_ENABLED, isEnabled)
        }
    }

    override fun observeVibrationEnabled(): Flow<Boolean> {
        return flow {
            // Reads false when the key has never been set.
            emit(prefs.getBoolean(IS_VIBRATION_ENABLED, false))
            emitAll(
                keyChanges.asSharedFlow().filter { it == IS_VIBRATION_ENABLED }
                    .map { prefs.getBoolean(IS_VIBRATION_ENABLED, false) }
                    .debounce(500)
            )
        }
    }

    override fun setTrainingHackEnabled(isEnabled: Boolean) {
        prefs.edit {
            putBoolean(IS_TRAINING_HACK_ENABLED, isEnabled)
        }
    }

    override fun observeTrainingHackEnabled(): Flow<Boolean> {
        return flow {
            emit(prefs.getBoolean(IS_TRAINING_HACK_ENABLED, false))
            emitAll(
                keyChanges.asSharedFlow().filter { it == IS_TRAINING_HACK_ENABLED }
                    .map { prefs.getBoolean(IS_TRAINING_HACK_ENABLED, false) }
                    .debounce(500)
            )
        }
    }

    override fun setEnvironment(environment: Environment) {
        persistentPrefs.edit {
            putString(CURRENT_ENVIRONMENT, environment.name)
        }
    }

    /**
     * Returns PROD when nothing is stored or no constant matches.
     */
    override fun getEnvironment(): Environment {
        // The name is matched ignoring case, so "prod" and "PROD" both resolve to the same
        // constant.
        val env = persistentPrefs.getString(CURRENT_ENVIRONMENT, null)?.let { environmentName ->
            Environment.values().find { it.name.equals(environmentName, ignoreCase = true) }
        }
        return env ?: Environment.PROD
    }

    override fun isDevNotifyButtonPressed(): Boolean {
        return prefs.getBoolean(DEV_NOTIFY_BTN_PRESSED, false)
    }

    override fun markDevNotifyButtonPressed() {
        prefs.edit {
            putBoolean(DEV_NOTIFY_BTN_PRESSED, true)
        }
    }

    /**
     * The id lives in persistentPrefs, so clearAll keeps it and the same id is returned on every
     * later call.
     */
    override fun getOrCreateDeviceId(): String {
        val uniqueDeviceId = persistentPrefs.getString(UNIQUE_DEVICE_ID, null)
        if (uniqueDeviceId == null) {
            val uniqueId = UUID.randomUUID().toString()
            persistentPrefs.edit {
                putString(UNIQUE_DEVICE_ID, uniqueId)
            }
            return uniqueId
        }
        return uniqueDeviceId
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        // tryEmit never suspends. If no flow is collecting, the key is dropped, and if the 10-slot
        // buffer is full for a slow collector, tryEmit returns false and that key is not
        // delivered. Null keys are ignored.
        key?.let { keyChanges.tryEmit(it) }
    }

    /**
     * These strings are the stored keys, so renaming one leaves any value already saved under the
     * old name unread.
     */
    companion object {
        const val OB_SCREEN = "ob_flow"
        const val AUTH_SCREEN_SHOWN = "was_auth_screen_shown"
        const val AUTH_TOKEN = "auth_token"
        const val REFRESH_TOKEN = "refresh_token"
        const val FIRST_TRAINING_COMPLETED = "was_first_training_completed"
        const val IS_VIBRATION_ENABLED = "is_vibration_enabled"
        const val CURRENT_ENVIRONMENT = "current_environment"
        const val CURRENT_SYSTEM_LANGUAGE = "current_system_language"
        const val APPEARANCE_MODE = "appearance_mode"
        const val VOCABULARY_LAST_SYNC_DATE = "vocabulary_last_sync_date"
        const val COURSES_PROGRESS_LAST_SYNC_DATE = "courses_progress_last_sync_date"
        const val LOCAL_NOTIFICATIONS_VERSION = "local_notifications_version"
        const val LAST_WOD_SYNC_DATE = "last_wod_sync_date"
        const val FIRST_LAUNCH_KEY = "first_launch"
        const val FIRST_LAUNCH_DATE = "first_launch_date"
        const val IS_TRAINING_HACK_ENABLED = "is_training_hack_enabled"
        const val DEV_NOTIFY_BTN_PRESSED = "was_in_dev_notify_btn_pressed"
        const val UNIQUE_DEVICE_ID = "unique_device_id"
    }
}
