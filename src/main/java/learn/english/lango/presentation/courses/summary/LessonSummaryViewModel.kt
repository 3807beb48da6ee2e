/*
 * Holds the summary list of words and phrases and, on Continue, saves the checked ones. loadLesson
 * fills the list only the first time, so a recreated screen keeps the user's ticks. selectItem
 * flips one item by rebuilding it. onContinueClick reports progress through viewState and failures
 * through errorEvent.
 */
package learn.english.lango.presentation.courses.summary

import androidx.lifecycle.MutableLiveData
import app.data.repositories.VocabularyRepository
import core.common.presentation.base.BaseViewModel
import core.ui.state.ViewState
import exercise.items.ExerciseItem
import exercise.items.PhraseItem
import exercise.items.WordItem
import learn.english.lango.domain.model.Phrase
import learn.english.lango.domain.model.Word

/** The lesson's words and phrases, all ticked at first; Continue adds the ticked ones to the user's vocabulary. */
class LessonSummaryViewModel(private val vocabularyRepository: VocabularyRepository) : BaseViewModel() {
    val items = MutableLiveData<List<ExerciseItem>>()
    val viewState = MutableLiveData<ViewState<Unit>>(ViewState.Idle)

    fun loadLesson(words: List<Word>, phrases: List<Phrase>) {
        if (items.value == null) items.value = words.map { WordItem(it, true, true) } + phrases.map { PhraseItem(it, true, true) }
    }

    /** Ticks or unticks the item. */
    fun selectItem(item: ExerciseItem) {
        items.value = items.value?.map {
            when {
                // Items other than the tapped one, and those whose canBeChecked is false, are kept
                // unchanged.
                it != item || !it.canBeChecked -> it
                it is WordItem -> WordItem(it.word, !it.isChecked, true)
                it is PhraseItem -> PhraseItem(it.phrase, !it.isChecked, true)
                else -> it
            }
        }
    }

    fun onContinueClick() = launch {
        viewState.value = ViewState.Loading
        val ticked = items.value.orEmpty().filter { it.isChecked }
        try {
            // With nothing checked, the repository is not called, but the screen still moves to
            // the content state.
            if (ticked.isNotEmpty()) {
                vocabularyRepository.addToVocabulary(ticked.filterIsInstance<WordItem>().map { it.word }, ticked.filterIsInstance<PhraseItem>().map { it.phrase })
            }
            viewState.value = ViewState.ContentState(Unit)
        } catch (e: Exception) {
            viewState.value = ViewState.Idle
            errorEvent.value = e
        }
    }
}
