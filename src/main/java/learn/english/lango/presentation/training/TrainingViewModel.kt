/*
 * Drives a training session. load takes up to TRAINING_SIZE vocabulary items with the training's
 * status and picks the first screen. startTraining queues one question per word, answer records
 * the first result and requeues wrong answers, and finish updates statuses, reports the session
 * and picks the finish screen. The screen LiveData is the one state the host follows; next moves
 * from the welcome to exploring, or from one quiz question to the next. Each startTraining resets
 * questions, firstAnswers and startedAt, and finish reads them.
 */
package learn.english.lango.presentation.training

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.WorkManager
import torravel.tech.workers.ScheduleNotificationsWorker
import androidx.lifecycle.MutableLiveData
import app.data.repositories.VocabularyRepository
import app.domain.interactors.RateUsTrigger
import app.domain.interactors.RateUsTriggersFlowUseCase
import app.domain.interactors.VocabularyItemInteractor
import core.common.analytics.Analytics
import core.common.presentation.base.BaseViewModel
import kotlinx.coroutines.delay
import learn.english.lango.domain.model.TrainingType
import learn.english.lango.domain.model.TranslationQuizType
import learn.english.lango.domain.model.vocabulary.VocabularyItem
import learn.english.lango.domain.model.vocabulary.VocabularyItemType
import learn.english.lango.domain.model.vocabulary.VocabularyStatus
import learn.english.lango.domain.model.vocabulary.WordItem
import learn.english.lango.utils.SpeechManager
import lib.core.presentation.livedata.SingleLiveEvent
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate

/** A screen of a training, as the training host shows it. */
sealed class TrainingScreen {
    object Welcome : TrainingScreen()
    object ReviseWelcome : TrainingScreen()
    data class NotEnoughWords(val wordsLeft: Int) : TrainingScreen()
    object TakeRest : TrainingScreen()
    object ExploreWords : TrainingScreen()
    /**
     * failed is true when the word is being asked again after a wrong answer.
     */
    data class Quiz(val type: TranslationQuizType, val item: VocabularyItem, val failed: Boolean) : TrainingScreen()
    data class Finished(val enoughWordsForNextTraining: Boolean) : TrainingScreen()
}

/**
 * A training over the user's vocabulary on the backend: learn (the words being learnt: explore them, then a quiz from
 * their translation) or revise (the words learnt: a quiz from the word). A training takes [TRAINING_SIZE] words; with
 * fewer, the user is told how many are missing. A word answered wrong comes back at the end. Learnt right at the first
 * answer, a word is learnt; revised wrong, it is being learnt again. The session goes to the backend, which answers
 * the days of the week the user trained.
 */
class TrainingViewModel(
    val trainingType: TrainingType,
    private val vocabularyRepository: VocabularyRepository,
    private val vocabularyItemInteractor: VocabularyItemInteractor,
    val speechManager: SpeechManager,
    val analytics: Analytics,
    private val workManager: WorkManager,
    private val rateUsTriggers: RateUsTriggersFlowUseCase
) : BaseViewModel() {
    val screen = MutableLiveData<TrainingScreen>()
    val words = MutableLiveData<List<VocabularyItem>>()
    val items get() = words

    /** Asks the welcome screens to move on. */
    val events = SingleLiveEvent<Unit>()
    val revisionStartedEvent = SingleLiveEvent<Unit>()

    /** The words' exploring is over. */
    val finished = SingleLiveEvent<Unit>()

    /** A quiz question is answered and its result shown: the quiz moves on. */
    val nextEvent = SingleLiveEvent<Unit>()
    val trainingDays = MutableLiveData<Set<DayOfWeek>>()
    var trainingTime = 0L
        private set

    /**
     * Starts as the training type's analytics title and is replaced by setSource. The tracking
     * calls below report it, and startRevision logs it.
     */
    private var source = trainingType.analyticsTitle
    private var startedAt = 0L
    private val remembered = linkedSetOf<VocabularyItem>()
    /**
     * A queue of (item, asked again) pairs. The first pass holds every training word with false,
     * and each wrong answer appends the item with true.
     */
    private val questions = ArrayDeque<Pair<VocabularyItem, Boolean>>()
    /**
     * Keeps only the first answer per item, in asking order. These answers decide the status
     * changes and are sent to the backend.
     */
    private val firstAnswers = linkedMapOf<VocabularyItem, Boolean>()
    /**
     * Learning quizzes ask from source to target, and revision quizzes from target to source.
     */
    private val quizType = if (trainingType == TrainingType.LEARN) TranslationQuizType.SOURCE_TO_TARGET else TranslationQuizType.TARGET_TO_SOURCE

    init {
        load()
    }

    private fun load() = launch {
        // Matches LEARNING words for a learn training and LEARNED words for a revision.
        val items = vocabularyRepository.getVocabulary().filter { it.status == trainingStatus() }
        words.value = items.take(TRAINING_SIZE)
        screen.value = when {
            // For example, 3 matching words give NotEnoughWords(2), and words still holds those 3.
            // With 5 or more, only the first 5 are kept for the session.
            items.size < TRAINING_SIZE -> TrainingScreen.NotEnoughWords(TRAINING_SIZE - items.size)
            trainingType == TrainingType.LEARN -> TrainingScreen.Welcome
            else -> TrainingScreen.ReviseWelcome
        }
    }

    private fun trainingStatus() = if (trainingType == TrainingType.LEARN) VocabularyStatus.LEARNING else VocabularyStatus.LEARNED

    fun setSource(source: String) {
        this.source = source
    }

    fun startTraining(source: String) =
        analytics.logEvent("fr_train_start", mapOf("source" to source, "training_type" to trainingType.analyticsTitle))

    /** The quiz over the training's words, the session counted from [startedAt]. */
    fun startTraining(startedAt: Long) {
        // Clearing the queue and the answers keeps a repeated start from mixing in the previous
        // session.
        this.startedAt = startedAt
        firstAnswers.clear()
        questions.clear()
        questions.addAll(words.value.orEmpty().map { it to false })
        // With no words the queue is empty, and nextQuestion finishes at once.
        nextQuestion()
    }

    fun startTraining() = startTraining(System.currentTimeMillis())

    /** The next screen: from the welcome, the words to explore; in the quiz, the next question or the finish. */
    fun next() {
        when (screen.value) {
            // Every other screen ignores next; a revision starts through startRevision instead.
            TrainingScreen.Welcome -> screen.value = TrainingScreen.ExploreWords
            is TrainingScreen.Quiz -> nextQuestion()
            else -> Unit
        }
    }

    fun startRevision() {
        // Logs the start with the current source, then starts the quiz timed from now.
        startTraining(source)
        startTraining()
    }

    fun rememberWord(item: VocabularyItem) {
        remembered += item
    }

    /** An answer to the question on [item]; a wrong one asks it again at the end. */
    fun answer(item: VocabularyItem, correct: Boolean) = launch {
        // The first answer stands even if later ones differ. Every wrong answer requeues the word,
        // so a word keeps coming back until it is answered right.
        if (item !in firstAnswers) firstAnswers[item] = correct
        if (!correct) questions.addLast(item to true)
        // The result stays on screen for ANSWER_SHOWN_MS. nextEvent only signals; the question
        // changes when next is called.
        delay(ANSWER_SHOWN_MS)
        nextEvent.value = Unit
    }

    fun setQuestion(type: TranslationQuizType, item: VocabularyItem) =
        analytics.logEvent("fr_train_answer", mapOf("module_type" to type.analyticsName, "title" to item.text, "correct" to firstAnswers[item]))

    private fun nextQuestion() {
        // An empty queue ends the session instead of showing a question.
        val (item, failed) = questions.removeFirstOrNull() ?: run {
            finish()
            return
        }
        screen.value = TrainingScreen.Quiz(quizType, item, failed)
    }

    private fun finish() = launch {
        // Measured from the startedAt passed to startTraining; it stays 0 until a session
        // finishes.
        trainingTime = System.currentTimeMillis() - startedAt
        // Learning promotes the words answered right the first time, and revision demotes the
        // words answered wrong the first time. For example, in a revision where A was first
        // answered right and B wrong, only B goes back to LEARNING.
        val changed = firstAnswers.filter { (_, right) -> right == (trainingType == TrainingType.LEARN) }.keys
        val newStatus = if (trainingType == TrainingType.LEARN) VocabularyStatus.LEARNED else VocabularyStatus.LEARNING
        changed.forEach { item ->
            val type = if (item is WordItem) VocabularyItemType.Word else VocabularyItemType.Phrase
            // Items that are not WordItem are sent as phrases.
            vocabularyItemInteractor(VocabularyItemInteractor.Params(item.id, newStatus, type))
        }
        // Sends the first answers keyed by item id. The dates returned are parsed as ISO local
        // dates and reduced to distinct weekdays.
        val days = vocabularyRepository.completeTraining(trainingType, startedAt, firstAnswers.mapKeys { it.key.id })
        trainingDays.value = days.map { LocalDate.parse(it).dayOfWeek }.toSet()
        rateUsTriggers.post(RateUsTrigger("training_finished"))
        // The notifications follow the day's session (the special offer comes after it).
        ScheduleNotificationsWorker.schedule(workManager, ExistingPeriodicWorkPolicy.REPLACE)
        // Counted again after the status changes, so the finish screen reflects the words this
        // session moved in or out.
        val left = vocabularyRepository.getVocabulary().count { it.status == trainingStatus() }
        screen.value = TrainingScreen.Finished(left >= TRAINING_SIZE)
    }

    /** Another training of the same kind. */
    fun startNextTraining() = load()

    /** Leaves the training. */
    fun onFinished() {
        backEvent.value = Unit
    }

    fun openNextScreen() = onFinished()

    fun bindSpeechListener(listener: SpeechManager.SpeechListener, tag: String) = speechManager.addListener(listener, tag)
    fun unbindSpeechListener(listener: SpeechManager.SpeechListener, tag: String) = speechManager.removeListener(listener, tag)
    fun speak(text: String, audioTag: String) = speechManager.speak(text, audioTag)
    fun playWord(text: String, audioTag: String) = speak(text, audioTag)

    /**
     * Event names embed the screen name; for example, trackScreen("welcome") logs
     * fr_train_welcome_load with the current source.
     */
    fun trackScreen(screenName: String) = analytics.logEvent("fr_train_${screenName}_load", mapOf("source" to source))
    fun trackButtonClick(screenName: String) = analytics.logEvent("fr_train_${screenName}_click", mapOf("source" to source))
    fun trackCardAppear(position: Int) = analytics.logEvent("fr_train_card_load", mapOf("position" to position))
    fun trackSwipe(action: String) = trackEvent(action)
    fun trackEvent(action: String) = analytics.logEvent("fr_train_explore_action", mapOf("action" to action))
    fun trackChoice(choice: String) = analytics.logEvent("fr_train_congrats_click", mapOf("choice" to choice))

    companion object {
        // The number of words per training, which is also the minimum needed to start one.
        const val TRAINING_SIZE = 5
        // How long, in milliseconds, an answer's result is shown before nextEvent fires.
        private const val ANSWER_SHOWN_MS = 800L
    }
}
