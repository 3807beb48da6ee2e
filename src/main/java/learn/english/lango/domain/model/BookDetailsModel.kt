/*
 * Holds a library item's localized texts, level, cover and progress. It also offers alias getters
 * over these fields, a parsed card colour and a Content value that navigation can take.
 */
package learn.english.lango.domain.model

import android.graphics.Color
import learn.english.lango.domain.entity.ContentType
import learn.english.lango.utils.extensions.getLocalizedName

/** A book or article as the library's cards and the book details show it; its texts by language code. */
data class BookDetailsModel(
    val id: Int,
    val type: ContentType,
    val title: Map<String, String>,
    val author: Map<String, String>?,
    val description: Map<String, String>?,
    val level: ContentLevel,
    val coverUrl: String?,
    val isPremium: Boolean,
    val isBookmarked: Boolean,
    val progress: Float,
    val color: String
) {
    val titles get() = title
    val authors get() = author
    val descriptionTitles get() = description
    val coverImageUrl get() = coverUrl
    val blurredCoverUrl get() = coverUrl
    /**
     * Parsed on every read: Color.parseColor throws IllegalArgumentException for a string it
     * cannot read, so a malformed colour fails here rather than when the model is built.
     */
    val cardColor get() = Color.parseColor(color)

    /** The content as the navigation and the bookmarks take it. */
    val content get() = Content(id, type, title.getLocalizedName("en"))
}
