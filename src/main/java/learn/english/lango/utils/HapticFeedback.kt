/*
 * Vibrates for 20 ms at the default amplitude when the first value of the vibration preference is
 * true; perform blocks the calling thread until that value arrives.
 */
package learn.english.lango.utils

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import app.prefs.PrefsDataSource
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/** A short vibration, when the user has vibration on. */
class HapticFeedback(private val context: Context, private val prefs: PrefsDataSource) {
    fun perform() {
        if (runBlocking { prefs.observeVibrationEnabled().first() }) {
            // When the vibrator service is null, nothing happens.
            context.getSystemService(Vibrator::class.java)?.vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE))
        }
    }
}
