/*
 * Tags with titles per language, plus enums for their kind and content. Each fromServerId returns
 * a default instead of failing on an unknown key or id.
 */
package learn.english.lango.domain.entity

/** A book genre or article theme that the user may pick; titles by language code. */
data class Tag(val id: Int, val titles: Map<String, String>, val tagType: TagType, val contentTypes: List<ContentType>) {
    val localizedNames get() = titles
    /**
     * Takes the "en" title, then the map's first value, then an empty string for a tag with no
     * titles. localizedNames and name are plain aliases.
     */
    val title get() = titles["en"] ?: titles.values.firstOrNull().orEmpty()
    val name get() = title
}

enum class TagType(val apiKey: String) {
    GENRE("genre"), THEME("theme");

    companion object {
        /** An unknown key falls back to GENRE. */
        fun fromServerId(apiKey: String): TagType = values().find { it.apiKey == apiKey } ?: GENRE
    }
}

enum class ContentType(val serverId: Int, val apiKey: String) {
    BOOK(1, "book"), ARTICLE(2, "article");

    companion object {
        /** An unknown id falls back to BOOK. */
        fun fromServerId(serverId: Int): ContentType = values().find { it.serverId == serverId } ?: BOOK
    }
}
