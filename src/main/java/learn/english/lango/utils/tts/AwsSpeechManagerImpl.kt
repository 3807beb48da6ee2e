/*
 * Plays remote speech audio through MediaPlayer. speak fetches an audio URL and speech marks from
 * a DataProvider on an IO coroutine, then builds a new player for the utterance and attaches
 * completion, error and prepared listeners that receive this manager and the scope string. It then
 * calls prepareAsync. Each speak and each stop first cancels every job launched so far, and stop
 * also halts a playing player. State changes go to the single listener registered under the given
 * scope, on the main dispatcher.
 */
package learn.english.lango.utils.tts

import android.media.AudioAttributes
import android.media.MediaPlayer
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import awsspeech.AwsSpeechManager
import awsspeech.CompletionListener
import awsspeech.ErrorListener
import awsspeech.PreparedListener

class AwsSpeechManagerImpl : AwsSpeechManager, DefaultLifecycleObserver {
    private val scope = CoroutineScope(Job() + Dispatchers.IO)
    /**
     * Holds one listener per scope; adding under an existing key replaces the earlier listener.
     */
    private val listeners = mutableMapOf<String, AwsSpeechManager.Listener>()
    private var player: MediaPlayer? = null
    private var currentMark = -1
    private var lastText = ""
    private var dataProvider: AwsSpeechManager.DataProvider? = null
    private val jobs = arrayListOf<Job>()

    override fun d(owner: LifecycleOwner) {
        // Passes an empty scope, so the Stopped state reaches only a listener registered under the
        // empty key.
        stop("")
    }

    override fun onDestroy(owner: LifecycleOwner) {
        stop("")
        player?.release()
    }

    override fun register(lifecycle: Lifecycle) {
        lifecycle.a(this)
    }

    override fun speak(
        data: String,
        text: String,
        dataProvider: AwsSpeechManager.DataProvider,
        scope: String
    ) {
        cancelJobs()
        // Inside this launch, the parameter named scope is the speech scope string, while
        // this.scope is the manager's coroutine scope.
        jobs += this.scope.launch {
            try {
                lastText = text
                // A null URL ends the request with Stopped, before the old player is released or a
                // new one is made.
                val audioUrl = dataProvider.fetchAudio(data) ?: run {
                    notifyStateChanged(scope, AwsSpeechManager.State.Stopped)
                    return@launch
                }
                notifyStateChanged(scope, AwsSpeechManager.State.Loading)
                // The previous player is released and then replaced by a fresh one for this
                // utterance.
                player?.release()
                currentMark = -1
                player = MediaPlayer().apply {
                    setAudioAttributes(
                        AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build()
                    )
                    // Inside apply, this refers to the MediaPlayer, so the manager has to be named
                    // explicitly here.
                    setOnCompletionListener(CompletionListener(this@AwsSpeechManagerImpl, scope))
                    setOnErrorListener(ErrorListener(this@AwsSpeechManagerImpl, scope))
                }
                // The speech marks are handed to the prepared listener together with the manager
                // and the scope.
                val speechMarks = dataProvider.fetchSpeechMarks(data)
                // The !! depends on the assignment just above, made earlier in this same
                // coroutine.
                val player = this@AwsSpeechManagerImpl.player!!
                player.setOnPreparedListener(
                    PreparedListener(
                        manager = this@AwsSpeechManagerImpl,
                        speechScope = scope,
                        speechMarks = speechMarks
                    )
                )
                player.setDataSource(audioUrl)
                // Preparation finishes later through the prepared listener; the coroutine returns
                // here without waiting for it.
                player.prepareAsync()

            } catch (e: Exception) {
                // Any exception from fetching or from setting up the player is reported as Error
                // carrying that exception, and then all jobs, this one included, are cancelled.
                notifyStateChanged(scope, AwsSpeechManager.State.Error(e))
                cancelJobs()
            }
        }

    }

    override fun speakWithProvider(data: String, text: String, speechScope: String) {
        speak(
            data = data,
            text = text,
            dataProvider = dataProvider ?: throw IllegalArgumentException("You should attach DataProvider to use this method"),
            scope = speechScope
        )
    }

    override fun stop(speechScope: String) {
        // The player is stopped only while it is playing; a missing player or one that is not
        // playing is left untouched.
        if (player?.isPlaying == true) {
            player!!.stop()
        }
        cancelJobs()
        notifyStateChanged(speechScope, AwsSpeechManager.State.Stopped)
    }

    override fun setDataProvider(provider: AwsSpeechManager.DataProvider) {
        dataProvider = provider
    }

    override fun addListener(listener: AwsSpeechManager.Listener, scope: String) {
        listeners[scope] = listener
    }

    override fun removeListener(scope: String) {
        listeners.remove(scope)
    }

    private fun cancelJobs() {
        jobs.forEach { job ->
            job.cancel()
        }
    }


    private fun notifyStateChanged(speechScope: String, state: AwsSpeechManager.State) {
        scope.launch(Dispatchers.Main) {
            listeners[speechScope]?.onStateChanged(state)
        }
    }
}
