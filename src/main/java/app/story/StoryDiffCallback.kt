/*
 * Matches story rows by line id, compares their contents by full equality, and reports a changed
 * row's typing, speech-range and selection differences as a payload list.
 */
package app.story

import androidx.recyclerview.widget.DiffUtil
import learn.english.lango.presentation.courses.lesson.story.model.StoryItem

class StoryDiffCallback : DiffUtil.ItemCallback<StoryItem>() {
    override fun areItemsTheSame(oldItem: StoryItem, newItem: StoryItem) =
        oldItem.line.id == newItem.line.id

    override fun areContentsTheSame(oldItem: StoryItem, newItem: StoryItem) =
        oldItem == newItem

    override fun getChangePayload(oldItem: StoryItem, newItem: StoryItem): Any? =
        mutableListOf<StoryPayload>().apply {
            if (oldItem.isTyping != newItem.isTyping) add(StoryPayload.TYPING)
            if (oldItem.speechRange != newItem.speechRange) add(StoryPayload.SPEECH_RANGE)
            if (oldItem.isSelected != newItem.isSelected) add(StoryPayload.TEXT_SELECTION)
        }.ifEmpty { null }
}
