/*
 * Blurs an image for Glide by shrinking it and stretching it back with filtering, again and again,
 * so detail lost in each small copy stays lost; the disk cache key carries every setting.
 */
package learn.english.lango.utils.image

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * A blurred cover for the background: drawn [sampling] times smaller and stretched back, [passes] times
 * ([radius] more passes when given).
 */
class BookCoverTransformation(private val radius: Int, private val sampling: Int, private val passes: Int) : BitmapTransformation() {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        var bitmap = toTransform
        // Runs passes + radius times; when that sum is zero or less, the input comes back
        // unchanged.
        repeat(passes + radius) {
            // E.g. 400x600 with sampling 4 becomes 100x150; coerceAtLeast(1) keeps a tiny image
            // from reaching zero size.
            val small = Bitmap.createScaledBitmap(bitmap, (bitmap.width / sampling).coerceAtLeast(1), (bitmap.height / sampling).coerceAtLeast(1), true)
            // Always returns to the input's size, not outWidth/outHeight, so each pass shrinks the
            // previous blur from the same dimensions.
            bitmap = Bitmap.createScaledBitmap(small, toTransform.width, toTransform.height, true)
        }
        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) =
        messageDigest.update("BookCoverTransformation($radius,$sampling,$passes)".toByteArray())
}
