/*
 * Describes what the reader should open: either an article by id and language kind, or a chapter
 * by id, number and position, each with a title and a ContentType. Both subclasses write their
 * fields to a Parcel by hand, storing enums by name and reading them back with valueOf, so each
 * createFromParcel must read in the same order its writeToParcel writes.
 */
package learn.english.lango.domain.model

import android.os.Parcel
import android.os.Parcelable
import learn.english.lango.domain.entity.ContentType

/**
 * title is open, and each subclass overrides it with its own property while passing the same value
 * up to this constructor.
 */
sealed class ReaderContentParams(open val title: String) : Parcelable {

    abstract val contentType: ContentType

    class ArticleParams(
        val id: Int,
        val articleLanguageType: ContentLanguageType,
        override val title: String,
        override val contentType: ContentType
    ) : ReaderContentParams(title) {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            // Stored as the constant name; valueOf on read throws IllegalArgumentException if no
            // constant with that name exists.
            parcel.writeString(articleLanguageType.name)
            parcel.writeString(title)
            parcel.writeString(contentType.name)
        }

        companion object CREATOR : Parcelable.Creator<ArticleParams> {
            override fun createFromParcel(parcel: Parcel): ArticleParams {
                return ArticleParams(
                    parcel.readInt(),
                    ContentLanguageType.valueOf(parcel.readString()!!),
                    parcel.readString()!!,
                    ContentType.valueOf(parcel.readString()!!)
                )
            }

            override fun newArray(size: Int): Array<ArticleParams?> {
                return arrayOfNulls(size)
            }
        }
    }

    class ChapterParams(
        val id: Int,
        val number: Int,
        val chapterPosition: ChapterPosition,
        override val title: String,
        override val contentType: ContentType
    ) : ReaderContentParams(title) {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeInt(number)
            // ChapterPosition writes its two ints straight into this Parcel with no class marker,
            // so the reader takes them back with ChapterPosition.CREATOR at the same point,
            // between number and title.
            chapterPosition.writeToParcel(parcel, 0)
            parcel.writeString(title)
            parcel.writeString(contentType.name)
        }

        companion object CREATOR : Parcelable.Creator<ChapterParams> {
            override fun createFromParcel(parcel: Parcel): ChapterParams {
                return ChapterParams(
                    parcel.readInt(),
                    parcel.readInt(),
                    ChapterPosition.CREATOR.createFromParcel(parcel),
                    parcel.readString()!!,
                    ContentType.valueOf(parcel.readString()!!)
                )
            }

            override fun newArray(size: Int): Array<ChapterParams?> {
                return arrayOfNulls(size)
            }
        }
    }
}
