package learn.english.lango.presentation.courses.summary

import androidx.lifecycle.MutableLiveData
import app.data.repositories.VocabularyRepository
import core.common.presentation.base.BaseViewModel
import core.ui.state.ViewState
import exercise.items.ExerciseItem
import exercise.items.PhraseItem2
import exercise.items.WordItem2
import learn.english.lango.domain.model.Phrase
import learn.english.lango.domain.model.Word

/** The lesson's words and phrases, all ticked at first; Continue adds the ticked ones to the user's vocabulary. */
class LessonSummaryViewModel(private val vocabularyRepository: VocabularyRepository) : BaseViewModel() {
    val items = MutableLiveData<List<ExerciseItem>>()
    val viewState = MutableLiveData<ViewState<Unit>>(ViewState.Idle)

    fun loadLesson(words: List<Word>, phrases: List<Phrase>) {
        if (items.value == null) items.value = words.map { WordItem2(it, true, true) } + phrases.map { PhraseItem2(it, true, true) }
    }

    /** Ticks or unticks the item. */
    fun selectItem(item: ExerciseItem) {
        items.value = items.value?.map {
            when {
                it != item || !it.canBeChecked -> it
                it is WordItem2 -> WordItem2(it.word, !it.isChecked, true)
                it is PhraseItem2 -> PhraseItem2(it.phrase, !it.isChecked, true)
                else -> it
            }
        }
    }

    fun onContinueClick() = launch {
        viewState.value = ViewState.Loading
        val ticked = items.value.orEmpty().filter { it.isChecked }
        try {
            if (ticked.isNotEmpty()) {
                vocabularyRepository.addToVocabulary(ticked.filterIsInstance<WordItem2>().map { it.word }, ticked.filterIsInstance<PhraseItem2>().map { it.phrase })
            }
            viewState.value = ViewState.ContentState(Unit)
        } catch (e: Exception) {
            viewState.value = ViewState.Idle
            errorEvent.value = e
        }
    }
}
