/*
 * Holds the vocabulary tab's state in three LiveData fields that are filled together: the items,
 * the counts behind the training badges, and the words of the day. Every status change goes
 * through the interactor and then reloads all three from the repository rather than patching the
 * lists. Word taps become directions to the details or options dialogs. The router extension
 * resolves the controller of navHostFragmentRoot from the activity rather than from the fragment's
 * own host.
 */
package learn.english.lango.presentation.home.vocabulary

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.navigation.Navigation
import app.core.main.GlobalDirections
import app.data.repositories.VocabularyRepository
import app.domain.interactors.VocabularyItemInteractor
import app.vocabulary.action.VocabularyAction
import app.vocabulary.action.WordOfTheDayAction
import app.vocabulary.dialog.WordDetailsDialog
import app.vocabulary.dialog.WordOptionsDialog
import core.common.analytics.Analytics
import core.common.presentation.base.BaseViewModel
import learn.english.lango.R
import learn.english.lango.domain.model.DailyWord
import learn.english.lango.domain.model.WordOfTheDay
import learn.english.lango.domain.model.vocabulary.VocabularyItem
import learn.english.lango.domain.model.vocabulary.VocabularyItemType
import learn.english.lango.domain.model.vocabulary.VocabularyStatus
import learn.english.lango.domain.model.vocabulary.WordItem
import learn.english.lango.presentation.home.vocabulary.model.TrainingState
import learn.english.lango.utils.SpeechManager

/** The app's root navigation, where trainings open. */
val Fragment.router get() = Navigation.findNavController(requireActivity(), R.id.navHostFragmentRoot)

/** The vocabulary tab: the user's words and phrases and the words of the day from the backend, their statuses, their sound. */
class VocabularyViewModel(
    private val vocabularyRepository: VocabularyRepository,
    private val vocabularyItemInteractor: VocabularyItemInteractor,
    private val speechManager: SpeechManager,
    val analytics: Analytics
) : BaseViewModel() {
    val vocabularyItems = MutableLiveData<List<VocabularyItem>>()
    val wordsOfTheDay = MutableLiveData<List<WordOfTheDay>>()
    val trainingState = MutableLiveData<TrainingState>()

    /** Told when the tab pauses: the word of the day stops speaking. */
    val pauseListener = PauseListener { speechManager.stop() }

    fun interface PauseListener {
        fun onPause()
    }

    // Runs a suspend block in the view model's scope, for callers outside a coroutine, such as
    // those needing initVocabularyState.
    fun execute(block: suspend () -> Unit) = launch { block() }

    // Values are assigned with setValue, so this must resume on the main thread.
    suspend fun initVocabularyState() {
        val items = vocabularyRepository.getVocabulary()
        vocabularyItems.value = items
        // The badges are counted from the same list. For example, 10 items with 4 LEARNING and 3
        // LEARNED give TrainingState(10, 4, 3); items in any other status count only in the total.
        trainingState.value = TrainingState(
            items.size, items.count { it.status == VocabularyStatus.LEARNING }, items.count { it.status == VocabularyStatus.LEARNED }
        )
        // The words of the day are fetched after the vocabulary is published, so if this call
        // throws, the vocabulary and badges are already set.
        wordsOfTheDay.value = vocabularyRepository.getWordsOfTheDay()
    }

    /** Sets the item's status (DELETED takes it out) on the backend, and shows the vocabulary again. */
    suspend fun updateVocabularyEntry(item: VocabularyItem, status: VocabularyStatus) {
        // Anything that is not a WordItem is sent as a phrase.
        val type = if (item is WordItem) VocabularyItemType.Word else VocabularyItemType.Phrase
        vocabularyItemInteractor(VocabularyItemInteractor.Params(item.id, status, type))
        // Reloading after the write makes the list and badges match what the repository now
        // returns, at the cost of two more calls.
        initVocabularyState()
    }

    /** A row opens its details, its options button the options. */
    fun onWordClick(action: VocabularyAction) {
        // The item travels in the bundle under the dialog's own argument key, so it must be a type
        // bundleOf accepts, or bundleOf throws.
        navigationEvent.value = when (action) {
            is VocabularyAction.ClickItem -> GlobalDirections(R.id.wordDetails, bundleOf(WordDetailsDialog.ARG_WORD_ITEM to action.item))
            is VocabularyAction.ClickOptions -> GlobalDirections(R.id.wordOptions, bundleOf(WordOptionsDialog.RESULT_ARG_VOCABULARY_ITEM to action.item))
        }
    }

    fun onWordOfTheDayStatus(action: WordOfTheDayAction) {
        // FlipWord only logs. PlayAudio speaks just the word text under the words-of-the-day
        // scope. ChangeWordStatus is always sent as a Word, then logged with the status's
        // analytics title, then the tab reloads.
        when (action) {
            is WordOfTheDayAction.FlipWord -> logSwipeEvent(action.item.word, "flip")
            is WordOfTheDayAction.PlayAudio -> speechManager.speak(action.item.word.word, WORDS_OF_THE_DAY)
            is WordOfTheDayAction.ChangeWordStatus -> execute {
                vocabularyItemInteractor(VocabularyItemInteractor.Params(action.word.id, action.status, VocabularyItemType.Word))
                logSwipeEvent(action.word, action.status.actionAnalyticsTitle)
                initVocabularyState()
            }
        }
    }

    fun logSwipeEvent(word: DailyWord, action: String) = analytics.logEvent("t_vocab_wod_action", mapOf("title" to word.word, "action" to action))

    companion object {
        /** The speech scope of the words of the day. */
        const val WORDS_OF_THE_DAY = "words_wod"
    }
}
