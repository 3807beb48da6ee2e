/*
 * Holds a skip position and a media link for a screen, derives which side and which media kind
 * they mean, and parcels both nullable strings in order.
 */
package learn.english.lango.domain.model

import android.os.Parcel
import android.os.Parcelable
import android.webkit.MimeTypeMap

data class ScreenConfig(val skipPosition: String? = null, val videoLink: String? = null) :
    Parcelable {

    enum class Side(val serverId: String) {
        LEFT("left"),
        RIGHT("right")
    }

    fun getSide(): Side {
        // Matches skipPosition against server ids; null or any other value, e.g. "top", falls back
        // to LEFT, while "right" gives RIGHT.
        return Side.values().firstOrNull { it.serverId == skipPosition } ?: Side.LEFT
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(skipPosition)
        parcel.writeString(videoLink)
    }

    fun isVideo(): Boolean {
        // Takes the extension MimeTypeMap finds in the link and checks exact membership in the
        // list; a null link or a link with no extension gives false.
        return videoLink?.let { VIDEO_EXTENSIONS.contains(MimeTypeMap.getFileExtensionFromUrl(it)) }
            ?: false
    }

    /**
     * Same check against IMAGE_EXTENSIONS, so a link ending in ".jpg" is an image and not a video.
     */
    fun isImage(): Boolean {
        return videoLink?.let { IMAGE_EXTENSIONS.contains(MimeTypeMap.getFileExtensionFromUrl(it)) }
            ?: false
    }

    companion object CREATOR : Parcelable.Creator<ScreenConfig> {
        val VIDEO_EXTENSIONS = listOf("mp4")
        val IMAGE_EXTENSIONS = listOf("png", "jpg", "jpeg")

        override fun createFromParcel(parcel: Parcel): ScreenConfig {
            return ScreenConfig(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<ScreenConfig?> {
            return arrayOfNulls(size)
        }
    }
}
