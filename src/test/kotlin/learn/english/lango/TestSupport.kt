package learn.english.lango

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the condition holds (work on other threads posts back to it), 5 s at most. */
fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in 5 s" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
