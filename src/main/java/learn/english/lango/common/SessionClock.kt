/*
 * Records the session start once; later attach calls keep the first time.
 */
package learn.english.lango.common

import kotlinx.coroutines.CoroutineScope

/** When a training session began: the first screen that attaches it starts it. */
class SessionClock {
    var startedAt = 0L
        private set

    fun attach(scope: CoroutineScope) {
        if (startedAt == 0L) startedAt = System.currentTimeMillis()
    }
}
