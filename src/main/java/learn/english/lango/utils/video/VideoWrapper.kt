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
        interface Listener {
            fun onError(error: Throwable) = Unit
            fun onPlay() = Unit
        }
    }

    private var player: SimpleExoPlayer? = null
    private val exoPlayer: SimpleExoPlayer
        get() = player ?: SimpleExoPlayer.Builder(context).build().also {
            player = it
            it.addListener(object : Player.Listener {
                override fun onPlayerError(error: ExoPlaybackException) {
                    listener?.onError(error)
                }

                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    if (isPlaying) listener?.onPlay()
                }
            })
        }

    var listener: Listener? = null
    var errorListener: Listener? by ::listener
    var stateListener: Listener? by ::listener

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

    fun load(uri: Uri) {
        exoPlayer.setMediaItem(MediaItem.fromUri(uri))
        exoPlayer.prepare()
    }

    fun play(uri: Uri, looping: Boolean = false) {
        setLooping(looping)
        load(uri)
        playWhenReady = true
    }

    override fun onStop(owner: LifecycleOwner) {
        player?.pause()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        player?.release()
        player = null
    }
}
