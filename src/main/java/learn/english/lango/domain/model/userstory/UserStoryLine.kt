/*
 * Holds one story line with its task, its wrong alternatives and its speaking character, and makes
 * it Parcelable so it can pass between Android components.
 */
package learn.english.lango.domain.model.userstory

import android.os.Parcel
import android.os.Parcelable

data class UserStoryLine(
    override val id: Int,
    override val line: String,
    override val lineTranslation: String,
    override val position: Int,
    val task: String,
    val incorrectLines: List<String>,
    val characterId: Int,
    override val characterImage: String,
    val characterName: String
) : StoryLine(true), Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing either order without
     * the other misassigns values, and each !! throws if a string or list comes back null.
     */
    constructor(p: Parcel) : this(
        id = p.readInt(),
        line = p.readString()!!,
        lineTranslation = p.readString()!!,
        position = p.readInt(),
        task = p.readString()!!,
        incorrectLines = p.createStringArrayList()!!,
        characterId = p.readInt(),
        characterImage = p.readString()!!,
        characterName = p.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(id)
            writeString(line)
            writeString(lineTranslation)
            writeInt(position)
            writeString(task)
            writeStringList(incorrectLines)
            writeInt(characterId)
            writeString(characterImage)
            writeString(characterName)
        }
    }

    override fun describeContents() = 0

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<UserStoryLine> {

            override fun createFromParcel(source: Parcel) = UserStoryLine(source)

            override fun newArray(size: Int) = arrayOfNulls<UserStoryLine?>(size)
        }
    }
}
