/*
 * Stores, in its own shared preferences, that GDPR consent was given; edit applies the change
 * asynchronously.
 */
package learn.english.lango.data

import android.content.Context
import androidx.core.content.edit

class Settings(context: Context) {
    private val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    fun saveGdprAcceptance() = prefs.edit { putBoolean(GDPR_ACCEPTED, true) }

    companion object {
        const val GDPR_ACCEPTED = "gdpr_accepted"
    }
}
