// Stand-in for the analytics service, which can't be reached here: each event is written to the
// log. Only the members the app calls.
package core.common.analytics

import android.util.Log

class Analytics {
    fun logEvent(eventName: String, params: Map<String, Any?> = emptyMap()) {
        Log.d("Analytics", "$eventName $params")
    }

    /** Sets the user's properties. */
    fun track(properties: Map<String, Any?>) = logEvent("user_properties", properties)

    /** The user's data is forgotten (logout). */
    fun clearData() = logEvent("clear_data")

    fun log(name: String) = logEvent(name)

    fun logEventWithParams(name: String, params: Map<String, Any?>) = logEvent(name, params)

    fun trackEvent(name: String, params: Map<String, Any?> = emptyMap()) = logEvent(name, params)

    fun sendEvent(name: String, params: Map<String, Any?> = emptyMap()) = logEvent(name, params)
}
