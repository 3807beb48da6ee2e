/*
 * Carries a phrase with per-key translations and an optional image, definition and example, and
 * writes its Parcel form by hand. Each map is written as its size followed by key and value string
 * pairs; the two nullable maps get a leading 1 or 0 presence flag. createFromParcel must read
 * fields in exactly the order writeToParcel writes them, since a Parcel stores no field names.
 */
package learn.english.lango.domain.model

import android.os.Parcel
import android.os.Parcelable

data class Phrase(
    val id: Int,
    val phrase: String,
    val translation: HashMap<String, String>,
    val image: String?,
    val definition: HashMap<String, String>?,
    val example: HashMap<String, String>?
) : Parcelable {
    val text get() = phrase

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(phrase)
        // Size goes first so the reader knows how many key and value pairs follow; an empty map
        // writes just 0.
        parcel.writeInt(translation.size)
        translation.forEach { lang ->
            parcel.writeString(lang.key)
            parcel.writeString(lang.value)
        }
        parcel.writeString(image)
        // Example: a null definition writes only 0; a two-entry map writes 1, 2, then key, value,
        // key, value.
        definition?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { lang ->
                parcel.writeString(lang.key)
                parcel.writeString(lang.value)
            }
        } ?: run {
            parcel.writeInt(0)
        }
        example?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { lang ->
                parcel.writeString(lang.key)
                parcel.writeString(lang.value)
            }
        } ?: run {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<Phrase> {
        override fun createFromParcel(parcel: Parcel): Phrase {
            val id = parcel.readInt()
            // !! throws if the string read is null; phrase is non-null, so writeToParcel never
            // writes null for it.
            val phrase = parcel.readString()!!
            val translationSize = parcel.readInt()
            val translation = HashMap<String, String>(translationSize)
            repeat(translationSize) {
                translation[parcel.readString()!!] = parcel.readString()!!
            }
            // image was written with writeString, which accepts null, so a null image comes back
            // as null here.
            val image = parcel.readString()
            val hasDefinition = parcel.readInt()
            // Any non-zero flag counts as present, though writeToParcel only writes 1.
            val definition = if (hasDefinition != 0) {
                val definitionSize = parcel.readInt()
                HashMap<String, String>(definitionSize).apply {
                    repeat(definitionSize) { this[parcel.readString()!!] = parcel.readString()!! }
                }
            } else null
            val hasExample = parcel.readInt()
            val example = if (hasExample != 0) {
                val exampleSize = parcel.readInt()
                HashMap<String, String>(exampleSize).apply {
                    repeat(exampleSize) { this[parcel.readString()!!] = parcel.readString()!! }
                }
            } else null
            return Phrase(
                id = id,
                phrase = phrase,
                translation = translation,
                image = image,
                definition = definition,
                example = example
            )
        }

        override fun newArray(size: Int): Array<Phrase?> {
            return arrayOfNulls(size)
        }
    }
}
