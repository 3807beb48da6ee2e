/*
 * Wraps an Android TextToSpeech engine behind SpeechManager and sends playback state to listeners
 * grouped by a string scope key. The engine is created during construction, with a TtsInitListener
 * that is given this object. speak and stop run on an IO coroutine that polls the ready flag every
 * 100 ms before touching the engine. State notifications are posted on the main dispatcher, and
 * onDestroy shuts down the engine, clears the listeners and cancels the coroutine scope.
 */
package learn.english.lango.utils

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import speech.SpeechManager
import speech.TtsInitListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SpeechManagerImpl(
    context: Context
) : SpeechManager, DefaultLifecycleObserver {
    /**
     * Parent of scope, so cancelling scope in onDestroy also ends any speak or stop still polling
     * ready and any queued notification.
     */
    private val job = Job()
    private val scope = CoroutineScope(job + Dispatchers.IO)
    /**
     * Maps each scope key to its listeners; one key can hold several listeners, and adding the
     * same listener twice stores it twice.
     */
    private val listeners = mutableMapOf<String, MutableList<SpeechManager.Listener>>()
    /**
     * Set from outside this class (the init listener holds this object); speak reads it only after
     * ready becomes true.
     */
    var failed = false
    var ready = false

    private val tts = TextToSpeech(context, TtsInitListener(this), "com.google.android.tts")

    override fun onDestroy(owner: LifecycleOwner) {
        tts.shutdown()
        listeners.clear()
        scope.cancel()
    }

    override fun c(owner: LifecycleOwner) {
        tts.stop()
        notifyStateChange(null, SpeechManager.State.Stopped)
    }

    override fun register(lifecycle: Lifecycle) {
        lifecycle.a(this)
    }

    override fun addListener(listener: SpeechManager.Listener, speechScope: String) {
        if (listeners[speechScope] != null) {
            listeners[speechScope]?.add(listener)
        } else {
            listeners[speechScope] = mutableListOf(listener)
        }
    }

    override fun removeListener(listener: SpeechManager.Listener, speechScope: String) {
        listeners[speechScope]?.remove(listener)
    }

    override fun speak(text: String, speechScope: String) {
        scope.launch {
            // Wait until the TTS engine has finished initializing
            while (!ready) {
                delay(100)
            }
            if (failed) {
                notifyStateChange(speechScope, SpeechManager.State.Stopped)
                return@launch
            }
            // QUEUE_FLUSH drops whatever is queued or playing, and the scope string is passed as
            // the utterance id.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, speechScope)
        }
    }

    override fun stop(speechScope: String) {
        scope.launch {
            while (!ready) {
                delay(100)
            }
            tts.stop()
            notifyStateChange(speechScope, SpeechManager.State.Stopped)
        }
    }

    override fun setSpeechRate(rate: Float) {
        tts.setSpeechRate(rate)
    }

    private fun notifyStateChange(speechScope: String?, state: SpeechManager.State) {
        scope.launch(Dispatchers.Main) {
            // A null scope, as sent by the c hook, reaches every listener under every key.
            if (speechScope != null) {
                listeners[speechScope]?.forEach {
                    it.onStateChanged(state)
                }
            } else {
                listeners.forEach { (_, value) ->
                    value.forEach {
                        it.onStateChanged(state)
                    }
                }
            }

        }
    }
}
