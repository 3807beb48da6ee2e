/*
 * Holds a chapter's index and the total chapter count, written to and read from a Parcel as two
 * ints in a fixed order.
 */
package learn.english.lango.domain.model

import android.os.Parcel
import android.os.Parcelable

data class ChapterPosition(val position: Int, val totalChaptersCount: Int) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(position)
        parcel.writeInt(totalChaptersCount)
    }

    companion object CREATOR : Parcelable.Creator<ChapterPosition> {
        override fun createFromParcel(parcel: Parcel): ChapterPosition {
            // Arguments are evaluated left to right, so the first int read becomes position,
            // matching the order writeToParcel writes.
            return ChapterPosition(parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<ChapterPosition?> {
            return arrayOfNulls(size)
        }
    }
}
