/*
 * Writes recoverable failures to Logcat at error level, with the stack trace.
 */
package core.logging.crash

import android.util.Log

/** A failure the app recovers from, written to the log with what it was doing. */
fun logException(exception: Throwable, message: String) {
    Log.e("Lango", message, exception)
}
