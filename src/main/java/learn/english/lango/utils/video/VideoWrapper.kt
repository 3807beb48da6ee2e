/*
 * Wraps one ExoPlayer that is built lazily. The first read of exoPlayer builds it and routes its
 * error and playing events to the single listener; later calls reuse it. onStop pauses it, and
 * onDestroy releases it and clears it, so any call after that builds a fresh player. Callers
 * attach a TextureView, set a listener and then play or load a Uri.
 */
package learn.english.lango.utils.video

import android.content.Context
import android.net.Uri
import android.view.TextureView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer

/** One video at a time on ExoPlayer, shown on a TextureView, paused with its screen and released with it. */
class VideoWrapper(private val context: Context) : DefaultLifecycleObserver {
    companion object {
        /** Hears the playing's errors and starts, and each start and stop. */
        interface Listener : (Boolean) -> Unit {
            fun onError(error: Throwable) = Unit
            fun onPlay() = Unit
            override fun invoke(isPlaying: Boolean) = Unit
        }
    }

    private var current: SimpleExoPlayer? = null
    /**
     * The getter builds, stores and hooks the player on the first read; the lifecycle callbacks
     * read current, so they never build one.
     */
    private val exoPlayer: SimpleExoPlayer
        get() = current ?: SimpleExoPlayer.Builder(context).build().also {
            current = it
            it.addListener(object : Player.Listener {
                // Only a listener that is a Listener hears errors; a plain lambda hears only
                // playing changes.
                override fun onPlayerError(error: ExoPlaybackException) {
                    (listener as? Listener)?.onError(error)
                }

                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    listener?.invoke(isPlaying)
                    // onPlay comes after the plain callback, and only when playback starts.
                    if (isPlaying) (listener as? Listener)?.onPlay()
                }
            })
        }
    val player get() = exoPlayer

    /**
     * One slot: errorListener and stateListener read and write it too, so setting any of them
     * replaces the others.
     */
    var listener: ((Boolean) -> Unit)? = null
    /**
     * Reads as null when the stored listener is a plain lambda.
     */
    var errorListener: Listener?
        get() = listener as? Listener
        set(value) {
            listener = value
        }
    var stateListener: Listener? by ::errorListener

    /**
     * Reading or writing this builds the player when none exists.
     */
    var playWhenReady: Boolean
        get() = exoPlayer.playWhenReady
        set(value) {
            exoPlayer.playWhenReady = value
        }

    fun bindLifecycle(lifecycle: Lifecycle) = lifecycle.addObserver(this)
    fun observeLifecycle(lifecycle: Lifecycle) = bindLifecycle(lifecycle)

    fun setLooping(looping: Boolean) {
        exoPlayer.repeatMode = if (looping) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
    }

    fun attachPlayerView(view: TextureView) = exoPlayer.setVideoTextureView(view)
    fun setPlayerView(view: TextureView) = attachPlayerView(view)
    fun attachView(view: TextureView) = attachPlayerView(view)

    fun load(uri: Uri) {
        exoPlayer.setMediaItem(MediaItem.fromUri(uri))
        // prepare starts buffering; playback begins only once playWhenReady is true.
        exoPlayer.prepare()
    }

    fun play(uri: Uri, looping: Boolean = false) {
        // Every play sets looping, so the default false switches off looping left by an earlier
        // call.
        setLooping(looping)
        load(uri)
        playWhenReady = true
    }

    override fun onStop(owner: LifecycleOwner) {
        // The player and its media are kept, so setting playWhenReady to true again resumes.
        current?.pause()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        current?.release()
        // Clearing current makes the next use build a new player with a new listener hook.
        current = null
    }
}
