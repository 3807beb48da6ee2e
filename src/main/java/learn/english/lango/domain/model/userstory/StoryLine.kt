/*
 * Gives every story line a shared set of fields and a flag that tells plain lines from quiz lines;
 * text and avatarUrl read straight through to line and characterImage.
 */
package learn.english.lango.domain.model.userstory

/** A line of a story, said by one of its characters: a plain line, or a quiz line (isQuiz) that the user completes. */
abstract class StoryLine(val isQuiz: Boolean) {
    abstract val id: Int
    abstract val line: String
    abstract val lineTranslation: String
    abstract val position: Int
    abstract val characterImage: String

    val text get() = line
    val avatarUrl get() = characterImage
}

/** A plain line of a story. */
data class CharacterStoryLine(
    override val id: Int,
    override val line: String,
    override val lineTranslation: String,
    override val position: Int,
    override val characterImage: String
) : StoryLine(false)
