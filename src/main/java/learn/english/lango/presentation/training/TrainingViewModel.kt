package learn.english.lango.presentation.training

import androidx.lifecycle.MutableLiveData
import app.data.repositories.VocabularyRepository
import core.common.analytics.Analytics
import core.common.presentation.base.BaseViewModel
import learn.english.lango.domain.model.TrainingType
import learn.english.lango.domain.model.vocabulary.VocabularyItem
import learn.english.lango.domain.model.vocabulary.VocabularyStatus
import lib.core.presentation.livedata.SingleLiveEvent

/** A screen of a training, as the training host shows it. */
sealed class TrainingScreen {
    object Welcome : TrainingScreen()
    object ReviseWelcome : TrainingScreen()
    data class NotEnoughWords(val wordsLeft: Int) : TrainingScreen()
    object TakeRest : TrainingScreen()
    object ExploreWords : TrainingScreen()
}

/**
 * A training (learn the words being learnt, or revise the words learnt) over the user's vocabulary on the backend:
 * the flow its screens share. A training takes [TRAINING_SIZE] words; with fewer, the user is told how many are missing.
 */
class TrainingViewModel(
    val trainingType: TrainingType,
    private val vocabularyRepository: VocabularyRepository,
    val analytics: Analytics
) : BaseViewModel() {
    val screen = MutableLiveData<TrainingScreen>()
    val words = MutableLiveData<List<VocabularyItem>>()

    /** Asks the welcome screens to move on. */
    val events = SingleLiveEvent<Unit>()
    val revisionStartedEvent = SingleLiveEvent<Unit>()
    private var source = trainingType.analyticsTitle

    init {
        launch {
            val status = if (trainingType == TrainingType.LEARN) VocabularyStatus.LEARNING else VocabularyStatus.LEARNED
            val items = vocabularyRepository.getVocabulary().filter { it.status == status }
            words.value = items.take(TRAINING_SIZE)
            screen.value = when {
                items.size < TRAINING_SIZE -> TrainingScreen.NotEnoughWords(TRAINING_SIZE - items.size)
                trainingType == TrainingType.LEARN -> TrainingScreen.Welcome
                else -> TrainingScreen.ReviseWelcome
            }
        }
    }

    fun setSource(source: String) {
        this.source = source
    }

    fun startTraining(source: String) =
        analytics.logEvent("fr_train_start", mapOf("source" to source, "training_type" to trainingType.analyticsTitle))

    /** From the welcome, the new words to explore. */
    fun next() {
        if (screen.value == TrainingScreen.Welcome) screen.value = TrainingScreen.ExploreWords
    }

    fun startRevision() {
        startTraining(source)
        screen.value = TrainingScreen.ExploreWords
    }

    fun trackScreen(screenName: String) = analytics.logEvent("fr_train_${screenName}_load", mapOf("source" to source))

    fun trackButtonClick(screenName: String) = analytics.logEvent("fr_train_${screenName}_click", mapOf("source" to source))

    /** Leaves the training. */
    fun openNextScreen() {
        backEvent.value = Unit
    }

    companion object {
        const val TRAINING_SIZE = 5
    }
}
