package learn.english.lango.domain.model

/** A book or article as the library lists it: its picture, its category, and whether the user bookmarked it. */
data class LibraryItem(val content: Content, val imageUrl: String?, val category: String, val isBookmarked: Boolean)
