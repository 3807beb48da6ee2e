/*
 * An answer tile that shows a remote image through Glide. Its background colour follows its
 * CellState, and its taps go to a callback. loadImage suspends until Glide reports success or
 * failure, so the caller can wait for the picture before it goes on.
 */
package learn.english.lango.utils.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** An image answer cell: framed in its state's colour, dimmed while another image is picked; taps reach the listener until it is matched. */
class ImageCellView(context: Context) : FrameLayout(context), SelectableCell {
    /**
     * CENTER_CROP fills the cell and crops the overflow, the same as the centerCrop on the load.
     */
    private val image = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    var listener: (() -> Unit)? = null
    var animDuration = 250L
    var imageUrl: String? = null
        private set

    /**
     * Only the state's backgroundColor is applied in this view.
     */
    override var state = CellState.IDLE
        set(value) {
            field = value
            setBackgroundColor(ContextCompat.getColor(context, value.backgroundColor))
        }

    init {
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // This assignment runs the setter, so the idle colour is painted at construction; the
        // property initializer alone would not run it.
        state = CellState.IDLE
        // A cell marked CORRECT ignores taps; every other state passes them to the listener.
        setOnClickListener { if (state != CellState.CORRECT) listener?.invoke() }
    }

    fun setDimmed(dimmed: Boolean) {
        // Animates from the current alpha, so quick toggles blend instead of jumping; 0.4 is the
        // dimmed level.
        animate().alpha(if (dimmed) 0.4f else 1f).setDuration(animDuration).start()
    }

    /** Loads the image; whether it came. */
    suspend fun loadImage(url: String): Boolean = suspendCancellableCoroutine { continuation ->
        imageUrl = url
        // Loading into the same ImageView replaces any earlier request for it.
        Glide.with(this).load(url).centerCrop().listener(object : RequestListener<Drawable> {
            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                // isActive keeps the continuation from resuming twice, or after the caller has
                // been cancelled.
                if (continuation.isActive) continuation.resume(true)
                // Returning false lets Glide go on and put the drawable into the view.
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                // A failed load resumes with false instead of throwing.
                if (continuation.isActive) continuation.resume(false)
                return false
            }
        }).into(image)
    }
}
