/*
 * Runs a story as a timed loop. addItems shows lines, reads the last one aloud and schedules
 * tellNext, which polls the next pending line after a pause. A plain line goes back into addItems.
 * A user line is shown typing and set as currentLine, and the loop waits until advance clears the
 * typing flag, reads the line and schedules the next one. When the queue runs dry, endOfStory
 * turns true. The speech listener and the selection methods rewrite storyLines through update.
 */
package learn.english.lango.presentation.courses.lesson.story

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import learn.english.lango.domain.model.userstory.StoryLine
import learn.english.lango.domain.model.userstory.UserStoryLine
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import learn.english.lango.presentation.courses.lesson.speech.SpeechEvent
import learn.english.lango.presentation.courses.lesson.story.model.StoryItem
import learn.english.lango.utils.SpeechManager
import java.util.ArrayDeque
import java.util.Queue

/** Tells a story line by line, each read aloud; a quiz line waits, typing, for the user's answer; then the end. */
class StoryViewModel(val savedState: SavedStateHandle) : ViewModel() {
    /** The lines still to come, in order; kept in the saved state while the screen is away. */
    val pendingLines: Queue<StoryLine> = savedState.get<ArrayDeque<StoryLine>>("story_queue") ?: ArrayDeque()

    /** The lines told so far, the newest first. */
    val storyLines = MutableLiveData<List<StoryItem>>(emptyList())
    val currentLine = MutableLiveData<UserStoryLine>()
    val endOfStory = MutableLiveData(false)
    val speechTask = MutableLiveData<SpeechEvent>()
    val translationReady = MutableLiveData<String>()
    var selectedLineId: Int? = null
        private set

    private var telling: Job? = null
    private var speakingLineId: Int? = null

    /** Marks the part of the line being read aloud. */
    val speechListener = object : SpeechManager.SpeechListener {
        override fun onState(state: SpeechManager.SpeechState) {
            // Only a Ranged state yields a range. Any other state sets speechRange to null on the
            // spoken line, clearing its highlight.
            val range = (state as? SpeechManager.SpeechState.Ranged)?.range?.let { it.start..it.endInclusive }
            update { if (it.storyLine.id == speakingLineId) it.copy(speechRange = range) else it }
        }
    }

    private fun update(change: (StoryItem) -> StoryItem) {
        // Maps a fresh copy of every item and posts it whole, so each change reaches observers as
        // a new list.
        storyLines.value = storyLines.value.orEmpty().map(change)
    }

    /** Adds lines to the story; the next one follows a moment later. */
    fun addItems(items: List<StoryItem>) {
        // New items are reversed and put in front to keep the newest first: adding [a, b] to [x]
        // gives [b, a, x].
        storyLines.value = items.reversed() + storyLines.value.orEmpty()
        items.lastOrNull()?.takeUnless { it.isTyping }?.let { playLine(it.storyLine) }
        tellNext()
    }

    private fun tellNext() {
        // Cancelling the pending job first means a second call restarts the pause instead of
        // telling two lines at once.
        telling?.cancel()
        telling = viewModelScope.launch {
            delay(LINE_PAUSE)
            // poll returns null on an empty queue, which counts as the story's end.
            when (val line = pendingLines.poll()) {
                null -> endOfStory.value = true
                is UserStoryLine -> {
                    storyLines.value = listOf(StoryItem(line, isTyping = true)) + storyLines.value.orEmpty()
                    currentLine.value = line
                }
                else -> addItems(listOf(StoryItem(line)))
            }
        }
    }

    /** The quiz line is answered: it is told, and the story goes on. */
    fun advance() {
        val line = currentLine.value ?: return
        update { if (it.storyLine.id == line.id) it.copy(isTyping = false) else it }
        playLine(line)
        tellNext()
    }

    /** Selects the line and gets its translation ready. */
    fun highlightLine(line: StoryLine) {
        selectedLineId = line.id
        update { it.copy(isSelected = it.storyLine.id == line.id) }
        translationReady.value = line.lineTranslation
    }

    fun clearSelection() {
        selectedLineId = null
        update { it.copy(isSelected = false) }
    }

    fun playLine(line: StoryLine) {
        speakingLineId = line.id
        speechTask.value = SpeechEvent.Speak(line.text, "StoryScope")
    }

    companion object {
        const val LINE_PAUSE = 1500L
    }
}
