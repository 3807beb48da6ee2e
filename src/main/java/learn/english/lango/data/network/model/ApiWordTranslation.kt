/*
 * A word in the backend's shape, with its translation, examples and media links. The media links,
 * isFavourite and date may be absent.
 */
package learn.english.lango.data.network.model

data class ApiWordTranslation(
    val id: Int,
    val text: String,
    val tags: List<String>,
    val transcription: String?,
    val audioUrl: String?,
    val imageUrl: String?,
    val videoUrl: String?,
    val translation: String,
    val examples: List<String>,
    val isFavourite: Boolean?,
    val date: String?
)
