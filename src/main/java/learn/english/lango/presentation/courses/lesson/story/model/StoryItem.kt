/*
 * Holds an immutable row model for the story list. StoryViewModel changes a row by copying it, and
 * line is just another name for storyLine.
 */
package learn.english.lango.presentation.courses.lesson.story.model

import learn.english.lango.domain.model.userstory.StoryLine

/** A line on the story's screen: still being typed, selected for its translation, or read aloud over a range of its text. */
data class StoryItem(
    val storyLine: StoryLine,
    val isTyping: Boolean = false,
    val isSelected: Boolean = false,
    val speechRange: IntRange? = null
) {
    val line get() = storyLine
}
