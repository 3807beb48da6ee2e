/*
 * Wraps a `TextToSpeech` engine and sends utterance progress to listeners grouped by a string
 * scope. The scope is also used as the utterance id, which maps engine callbacks back to that
 * scope's listeners. Engine initialization finishes on a background coroutine, and `speak` polls
 * until it is ready. `onStop` halts speech and sends `Stopped` to every listener. `onDestroy`
 * shuts the engine down, clears the listeners and cancels all coroutines.
 */
package learn.english.lango.utils

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SpeechManager(context: Context) : DefaultLifecycleObserver {

    private val job = SupervisorJob()
    private val scope = CoroutineScope(job + Dispatchers.Default)

    private val listeners = mutableMapOf<String, MutableList<SpeechListener>>()
    private var ready = false

    /**
     * The init status callback hands off to `initialize` on the background scope.
     */
    private val tts = TextToSpeech(
        context,
        { status -> scope.launch { initialize(status) } },
        ENGINE
    )

    private fun initialize(status: Int) {
        // If initialization fails, `ready` stays false, so pending `speak` calls keep polling
        // until the scope is cancelled.
        if (status == TextToSpeech.SUCCESS) {
            tts.language = Locale.US
            ready = true
            tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String?) = notifyStateChange(utteranceId, SpeechState.Idle)
                override fun onDone(utteranceId: String?) = notifyStateChange(utteranceId, SpeechState.Stopped)
                override fun onError(utteranceId: String?) = notifyStateChange(utteranceId, SpeechState.Stopped)
                // `Ranged` carries the `start..end` character range of the text being spoken.
                override fun onRangeStart(utteranceId: String?, start: Int, end: Int, frame: Int) =
                    notifyStateChange(
                        utteranceId, SpeechState.Ranged(start..end)
                    )
            })
        }
    }

    fun addListener(listener: SpeechListener, speechScope: String) {
        // The first listener for a scope creates its list. Adding the same listener twice makes it
        // receive each state twice.
        if (listeners[speechScope] != null) {
            listeners[speechScope]?.add(listener)
        } else listeners[speechScope] = mutableListOf(listener)
    }

    fun observeLifecycle(lifecycle: Lifecycle) = lifecycle.addObserver(this)

    private fun notifyStateChange(speechScope: String?, state: SpeechState) {
        // States are delivered on the main thread. A null scope broadcasts to every listener in
        // every scope.
        scope.launch(Dispatchers.Main) {
            if (speechScope != null) listeners[speechScope]?.forEach { it.onState(state) }
            else listeners.forEach { listener -> listener.value.forEach { it.onState(state) } }
        }
    }

    fun removeListener(listener: SpeechListener, speechScope: String) {
        listeners[speechScope]?.remove(listener)
    }

    /**
     * `QUEUE_FLUSH` drops whatever is playing or queued. `speechScope` becomes the utterance id
     * that the progress callbacks report back.
     */
    fun speak(text: String, speechScope: String, rate: Float = 1f) = scope.launch {
        // Wait until the engine has been initialized
        while (!ready) delay(100)
        tts.setSpeechRate(rate)
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, speechScope)
    }

    fun stop() = tts.stop()

    /** The listener hears the scope's speech from now on, until [stop]. */
    fun start(listener: SpeechListener, speechScope: String) = addListener(listener, speechScope)
    /**
     * Unlike the no-argument `stop()`, this overload only unregisters the listener and leaves the
     * engine playing.
     */
    fun stop(listener: SpeechListener, speechScope: String) = removeListener(listener, speechScope)
    fun stopSpeaking() = stop()
    fun register(listener: SpeechListener, speechScope: String) = addListener(listener, speechScope)
    fun unregister(listener: SpeechListener, speechScope: String) = removeListener(listener, speechScope)

    override fun onStop(owner: LifecycleOwner) {
        tts.stop()
        // A null scope sends `Stopped` to all listeners, whichever scope they joined.
        notifyStateChange(null, SpeechState.Stopped)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        tts.shutdown()
        listeners.clear()
        // Cancelling the scope also ends any `speak` coroutine still polling for `ready`.
        scope.coroutineContext.cancel()
    }

    sealed class SpeechState {
        object Idle : SpeechState()
        object Stopped : SpeechState()
        class Ranged(val range: ClosedRange<Int>) : SpeechState()
    }

    interface SpeechListener {
        fun onState(state: SpeechState)
    }

    private companion object {
        const val ENGINE = "com.google.android.tts"
    }
}
