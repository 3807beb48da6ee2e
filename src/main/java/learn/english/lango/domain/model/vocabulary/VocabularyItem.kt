/*
 * Models a vocabulary entry as a word or a phrase, each keeping its translations and image in its
 * own details object behind shared abstract getters. Both subclasses use one Parcelable
 * implementation that writes a type tag and the item's JSON. The CREATOR reads the tag back to
 * pick the class that Gson parses into.
 */
package learn.english.lango.domain.model.vocabulary

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * A word or phrase of the user's vocabulary: its text, translations, status, and its box (1 + the revisions passed).
 * It travels in bundles as its JSON.
 */
sealed class VocabularyItem : Parcelable {
    abstract val id: Int
    abstract val text: String
    abstract val status: VocabularyStatus
    abstract val boxNum: Int
    abstract val translations: List<String>

    /** An example of the item in use, with its translation (by language code, "en" the example itself). */
    abstract val examples: Map<String, String>?
    abstract val image: String?

    val word get() = text
    val hasImage get() = image != null

    /**
     * Returns the first translation, or an empty string when the list is empty.
     */
    fun translation(context: Context) = translations.firstOrNull().orEmpty()

    override fun describeContents() = 0

    /**
     * The tag is written before the JSON, and createFromParcel reads them in the same order.
     * Anything that is not a WordItem gets tag 1 and comes back as a PhraseItem.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (this is WordItem) 0 else 1)
        parcel.writeString(Gson().toJson(this))
    }

    /**
     * Named CREATOR because the Android Parcelable contract looks the creator up under that name.
     */
    companion object CREATOR : Parcelable.Creator<VocabularyItem> {
        override fun createFromParcel(parcel: Parcel): VocabularyItem {
            val type = if (parcel.readInt() == 0) WordItem::class.java else PhraseItem::class.java
            return Gson().fromJson(parcel.readString(), type)
        }

        override fun newArray(size: Int) = arrayOfNulls<VocabularyItem>(size)
    }
}

/** A word with what its details show. */
data class WordItem(
    override val id: Int,
    override val text: String,
    override val status: VocabularyStatus,
    override val boxNum: Int,
    override val examples: Map<String, String>?,
    val details: Details
) : VocabularyItem() {
    override val translations get() = details.translations
    override val image get() = details.image

    data class Details(
        val translations: List<String>, val transcript: String?, val partOfSpeech: String?, val image: String?, val video: String?
    )
}

data class PhraseItem(
    override val id: Int,
    override val text: String,
    override val status: VocabularyStatus,
    override val boxNum: Int,
    override val examples: Map<String, String>?,
    val phrase: Details
) : VocabularyItem() {
    override val translations get() = phrase.translations
    override val image get() = phrase.image

    data class Details(val translations: List<String>, val image: String?)
}
