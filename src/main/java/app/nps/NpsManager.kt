/*
 * Runs the NPS survey as a state machine saved in a private SharedPreferences file. trackEvent
 * moves WAITING to RATE, the rating and feedback calls move it on, and the screens read getState
 * to decide what to show. Backend calls are fire-and-forget on the manager's own scope.
 */
package app.nps

import android.content.Context
import androidx.core.content.edit
import core.common.analytics.Analytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import learn.english.lango.data.network.LangoApi
import learn.english.lango.data.network.model.request.ApiNpsRequest

/**
 * The NPS survey. After enough rate-us triggers the user is asked for a 1–10 rating; 9 and 10 lead to the
 * in-app review, 7 and 8 to the rate-us stars, lower ones to a feedback form and then to a final screen that
 * asks for an email when the user agreed to be contacted. The state is kept in prefs; answers go to the backend.
 */
class NpsManager(context: Context, private val api: LangoApi, private val analytics: Analytics) {
    /**
     * Stored by name, so renaming a constant makes a stored value fail valueOf.
     */
    enum class NpsState { WAITING, RATE, RATE_US, REVIEW, FEEDBACK, FINAL, DONE }

    private val prefs = context.getSharedPreferences("nps", Context.MODE_PRIVATE)
    /**
     * The SupervisorJob keeps one failed send from cancelling the others. Nothing here cancels the
     * scope, so it lives as long as the manager.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Read from and written to prefs on every access; WAITING when nothing is stored.
     */
    private var stored: NpsState
        get() = NpsState.valueOf(prefs.getString(STATE, null) ?: NpsState.WAITING.name)
        set(value) = prefs.edit { putString(STATE, value.name) }

    /**
     * True only after feedback sent with contact agreement and before any email is saved.
     */
    val isEmailRequired get() = prefs.getBoolean(HAS_COMPLIANCE, false) && savedEmail == null
    val savedEmail: String? get() = prefs.getString(EMAIL, null)

    /** A rate-us trigger; the survey starts on the third. */
    fun trackEvent(key: String) {
        // The count keeps rising in every state; only the move out of WAITING depends on it. For
        // example, the third call turns WAITING into RATE.
        val triggers = prefs.getInt(TRIGGERS, 0) + 1
        prefs.edit { putInt(TRIGGERS, triggers) }
        analytics.logEvent("nps_trigger", mapOf("key" to key))
        if (stored == NpsState.WAITING && triggers >= TRIGGERS_TO_ASK) stored = NpsState.RATE
    }

    /** The survey's state; the in-app review is asked for once. */
    fun getState(): NpsState = stored.also { if (it == NpsState.REVIEW) stored = NpsState.DONE }

    fun logEvent(name: String) = analytics.logEvent(name)
    fun logScreenEvent(name: String) = analytics.logEvent(name)
    /**
     * Example: in RATE_US this logs nps_rate_us_shown.
     */
    fun onShown() = analytics.logEvent("nps_${stored.name.lowercase()}_shown")

    fun logRatingEvent(name: String, rating: Float) {
        analytics.logEvent(name, mapOf("rating" to rating))
        // The star rating is truncated; e.g. 4.5 becomes 4.
        send(ApiNpsRequest(stars = rating.toInt()))
        stored = NpsState.DONE
    }

    fun saveRating(rating: Int) {
        send(ApiNpsRequest(rating = rating))
        // Example: 10 or 9 leads to REVIEW, 8 or 7 to RATE_US, and 6 or below to FEEDBACK. The
        // value is not range-checked.
        stored = when {
            rating >= 9 -> NpsState.REVIEW
            rating >= 7 -> NpsState.RATE_US
            else -> NpsState.FEEDBACK
        }
    }

    fun sendFeedback(text: String, hasCompliance: Boolean) {
        // Stored before sending, so isEmailRequired reflects the agreement at once.
        prefs.edit { putBoolean(HAS_COMPLIANCE, hasCompliance) }
        send(ApiNpsRequest(feedback = text, hasCompliance = hasCompliance))
        stored = NpsState.FINAL
    }

    /** The feedback form closed without an answer: the final screen still follows. */
    fun onDismissed() {
        if (stored == NpsState.FEEDBACK) stored = NpsState.FINAL
    }

    fun saveEmail(email: String?) {
        // A null or empty email is neither stored nor sent, but the survey still ends.
        if (!email.isNullOrEmpty()) {
            prefs.edit { putString(EMAIL, email) }
            send(ApiNpsRequest(email = email))
        }
        stored = NpsState.DONE
    }

    fun onFinalShown() = analytics.logEvent("nps_final_shown")

    fun onFinalDismissed() {
        stored = NpsState.DONE
    }

    /** Logout: what the user told about themselves (email, contact agreement) is forgotten. */
    fun clearUser() = prefs.edit { remove(EMAIL); remove(HAS_COMPLIANCE) }

    /** The survey starts over. */
    fun reset() = prefs.edit { clear() }

    /**
     * Any failure is caught and dropped, with no retry.
     */
    private fun send(request: ApiNpsRequest) = scope.launch { runCatching { api.sendNps(request) } }

    private companion object {
        const val STATE = "state"
        const val TRIGGERS = "triggers"
        const val HAS_COMPLIANCE = "has_compliance"
        const val EMAIL = "email"
        const val TRIGGERS_TO_ASK = 3
    }
}
