/*
 * One dictionary word with its media links, translation, usage examples and whether the user
 * marked it favourite.
 */
package learn.english.lango.domain.model

data class Word(
    val id: Int,
    val text: String,
    val tags: Set<String>,
    val transcription: String?,
    val audioUrl: String?,
    val imageUrl: String?,
    val videoUrl: String?,
    val translation: String,
    val examples: List<String>,
    val isFavourite: Boolean
)
