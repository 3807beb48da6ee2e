/*
 * Drives one lesson as a small state machine over the screen LiveData: Preview, then one
 * ExerciseScreen per exercise, then Congrats, Summary and Exit. start loads the lesson and
 * flattens the chosen sections into one exercise list; answers raise the correct and wrong
 * tallies, and nextExercise marks the current exercise done and moves the index on. Many aliases
 * forward to a few core methods, so each exercise screen can call its own name. Speech goes
 * through SpeechManager, haptics through AnswerFeedback, and analytics through one event name that
 * carries the lesson id.
 */
package learn.english.lango.presentation.courses.lesson

import android.graphics.Color
import android.os.SystemClock
import learn.english.lango.domain.model.courses.LessonState
import app.core.shared.domain.interactors.SyncExercisesProgressInteractor
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import learn.english.lango.domain.model.courses.exercises.MatchImageExercise
import kotlinx.coroutines.delay
import androidx.lifecycle.MutableLiveData
import app.data.repositories.CoursesRepository
import app.domain.interactors.CompleteLessonInteractor
import core.common.analytics.Analytics
import core.common.presentation.base.BaseViewModel
import learn.english.lango.domain.model.courses.Exercise
import learn.english.lango.utils.SpeechManager
import learn.english.lango.utils.HapticFeedback
import learn.english.lango.presentation.courses.lesson.speech.SpeechEvent
import learn.english.lango.presentation.courses.lesson.congratulation.LessonCongratsOpenArgs

/**
 * Only a wrong answer gives physical feedback; a correct one does nothing.
 */
class AnswerFeedback(private val hapticFeedback: HapticFeedback) {
    fun showCorrect() = Unit
    fun showWrong() = hapticFeedback.perform()
}

/** What the lesson host shows. */
sealed class LessonScreen {
    object Preview : LessonScreen()
    data class ExerciseScreen(val exercise: Exercise) : LessonScreen()
    data class Congrats(val args: LessonCongratsOpenArgs) : LessonScreen()
    object Summary : LessonScreen()
    object Exit : LessonScreen()
}

/** Runs a lesson: from its preview through its exercises, one after another, tallying the answers, to the congrats and the lesson's completion. */
class LessonViewModel(
    private val lessonId: Int,
    private val coursesRepository: CoursesRepository,
    private val completeLesson: CompleteLessonInteractor,
    private val analytics: Analytics,
    private val speechManager: SpeechManager,
    private val syncExercisesProgress: SyncExercisesProgressInteractor,
    hapticFeedback: HapticFeedback
) : BaseViewModel() {
    /**
     * Starts on the preview before anything is loaded.
     */
    val screen = MutableLiveData<LessonScreen>(LessonScreen.Preview)
    override val loading = MutableLiveData(false)

    /** The state of the exercise on screen; each exercise screen shows it when it is its own. */
    val lessonState = MutableLiveData<Any>()
    /**
     * All four names return the same LiveData, so every exercise screen observes one value
     * whichever name it uses.
     */
    val state get() = lessonState
    val exerciseState get() = lessonState
    val currentExercise get() = lessonState
    val actionChannel get() = lessonState

    /** The lesson's words and phrases and look, once started, for its summary. */
    val tutorProgress = MutableLiveData<LessonState>()

    /**
     * The flattened exercises of the chosen sections; index points at the one on screen and equals
     * exercises.size once the congrats show.
     */
    private var exercises = emptyList<Exercise>()
    private var index = 0
    /**
     * Null until the preview picks a section; close uses it to choose between starting the lesson
     * and leaving.
     */
    private var sectionIndex: Int? = null
    private var correctAnswers = 0
    private var wrongAnswers = 0
    /**
     * Set from elapsedRealtime, so the congrats time ignores changes to the wall clock.
     */
    private var startedAt = 0L

    /** The move to the next exercise after an answer; starting to drag a word cancels it. */
    var autoAdvance: Job = Job()

    /** The section picked on the preview; closing the preview then runs the lesson from it. */
    fun preview(previewIndex: Int, sectionId: Int) {
        // Only the preview index is kept, and a later pick replaces an earlier one.
        sectionIndex = previewIndex
    }

    /** Closes the preview: to the picked section when there is one, else out of the lesson. */
    fun close() {
        // A start from the preview keeps done exercises skipped (reset = false) and lets the
        // picked section decide where the list begins.
        sectionIndex?.let { start(reset = false, previewIndex = it, checkPermissions = false) } ?: exitLesson()
    }

    fun exitLesson() {
        screen.value = LessonScreen.Exit
    }

    /** Loads the lesson's exercises and shows the first (of the given section), the tally at zero. */
    fun start(reset: Boolean, previewIndex: Int?, checkPermissions: Boolean) = launchBase(showLoading = true) {
        // Runs inside launchBase; if the fetch fails, it stops here and the exercises and tally
        // stay as they were.
        val lesson = coursesRepository.getLesson(lessonId)
        // Color.parseColor throws IllegalArgumentException on a colour string it cannot parse,
        // which also stops the start.
        tutorProgress.value = LessonState.Loaded(lesson.words.orEmpty(), lesson.phrases.orEmpty(), Color.parseColor(lesson.backgroundColor), lesson.imageUrl)
        // Continuing skips the exercises done before, unless all are.
        exercises = lesson.sections.drop(previewIndex ?: 0).flatMap { it.exercises }
            .let { all -> if (reset) all else all.filter { it.id !in lesson.doneExercises.orEmpty() }.ifEmpty { all } }
        // The list built above: with sections [e1, e2] and [e3, e4], previewIndex 1 and e3 done
        // gives [e4]; with both e3 and e4 done the filter comes out empty, so [e3, e4] come back.
        index = 0
        correctAnswers = 0
        wrongAnswers = 0
        // Taken after loading, so the fetch time is not counted in the lesson's time.
        startedAt = SystemClock.elapsedRealtime()
        // reset tells a restart apart from a first start in analytics.
        trackEvent("action" to if (reset) "restart" else "start")
        show()
    }

    /** Counts the right answer; the lesson goes on a moment later. */
    fun onCorrectAnswer() {
        correctAnswers++
        advanceAfter(1000L)
    }

    /** Counts the exercise's final wrong answer; the lesson goes on once its feedback has shown. */
    fun onWrongAnswer() {
        onWrongAttempt()
        advanceAfter(1500L)
    }

    /** Counts a wrong try in an exercise that lets the user try again. */
    fun onWrongAttempt() {
        wrongAnswers++
    }

    /**
     * One verdict for screens that check an answer once: a right answer moves on after 1 s, a
     * wrong one after 1.5 s.
     */
    fun onAnswerChecked(correct: Boolean) = if (correct) onCorrectAnswer() else onWrongAnswer()

    private fun advanceAfter(millis: Long) {
        // Kept in autoAdvance, so a manual nextExercise cancels it and the lesson does not move on
        // twice.
        autoAdvance = launch {
            delay(millis)
            nextExercise()
        }
    }

    /** The next exercise, or after the last the congrats with the tally and the time taken. */
    fun nextExercise() {
        // Cancelling first keeps a pending automatic advance from moving the index again after a
        // manual one.
        autoAdvance.cancel()
        // Past the end getOrNull gives null, so nothing is saved or synced.
        exercises.getOrNull(index)?.let {
            coursesRepository.saveExerciseDone(lessonId, it.id)
            // Each exercise marked done schedules a progress sync.
            syncExercisesProgress.schedule()
        }
        // Example: with 3 exercises, index 2 becomes 3, show finds no exercise and opens the
        // congrats.
        index++
        show()
    }

    fun goNext() = nextExercise()

    private fun show() {
        // Each exercise starts with no matched pairs, because checkAnswer reads this set.
        matchedItems.clear()
        // Past the last exercise the congrats get whole seconds and the right answers out of all
        // answers: 95 400 ms with 4 right and 2 wrong gives 95, 4 and 6. Wrong tries count too, so
        // the total can exceed the number of exercises.
        screen.value = exercises.getOrNull(index)?.let {
            // A screen gets the exercise's own state when it has one, otherwise the exercise
            // itself.
            lessonState.value = it.state ?: it
            LessonScreen.ExerciseScreen(it)
        } ?: LessonScreen.Congrats(
            LessonCongratsOpenArgs(((SystemClock.elapsedRealtime() - startedAt) / 1000).toInt(), correctAnswers, correctAnswers + wrongAnswers)
        )
    }

    /** From the congrats to the summary of the lesson's words and phrases, when it has some. */
    fun onContinueClicked() {
        // Goes to the summary only when the lesson loaded with words or phrases; otherwise
        // straight to completion.
        val loaded = tutorProgress.value as? LessonState.Loaded
        if (loaded != null && (loaded.words.isNotEmpty() || loaded.phrases.isNotEmpty())) screen.value = LessonScreen.Summary else onCloseClicked()
    }

    /** The lesson is done: completed on the backend (the next lesson gets selected), and left. */
    fun onCloseClicked() = launch {
        // The exit waits for completeLesson to return, so the lesson is left only after completion
        // has run.
        completeLesson(lessonId)
        exitLesson()
    }

    /** The summary has added the picked words: the lesson is done. */
    fun onContentReady() = onCloseClicked()

    /**
     * Translating a word only reads it aloud.
     */
    fun translateWord(text: String, source: String) = playSpeech(text, source)

    fun playSpeech(text: String, source: String) = speechManager.speak(text, source)

    /** Reads aloud, at half speed when slow. */
    fun speakWord(text: String, source: String, slow: Boolean = false) = speechManager.speak(text, source, if (slow) 0.5f else 1f)

    fun speak(text: String, source: String) = playSpeech(text, source)

    fun speakText(text: String) = playSpeech(text, "lesson")

    /** What reads aloud, to stop it. */
    val audioPlayer get() = speechManager

    /** The given voice is the speech service's; the device's engine reads with its own. */
    fun speakWithVoice(text: String, voice: String, rate: Float?, source: String) = speechManager.speak(text, source, rate ?: 1f)

    /** The word-picture pairs matched so far in the exercise on screen. */
    private val matchedItems = mutableSetOf<MatchImageExercise.Item>()

    /** A picked pair is right when the word and the picture are one item; counted, and true once every item is matched. */
    fun checkAnswer(text: MatchImageExercise.Item, image: MatchImageExercise.Item): Flow<Boolean> = flow {
        // Items are compared with equals, so a pair is right only when both sides are the same
        // item.
        if (text == image) {
            // Each right pair raises the correct tally, so one matching exercise can add several.
            correctAnswers++
            matchedItems += text
        } else {
            onWrongAttempt()
        }
        // Example with items A, B and C: matching A and then B emits false twice, C then emits
        // true, and any wrong pick emits false.
        emit(text == image && matchedItems.containsAll((lessonState.value as MatchImageExercise).items))
    }

    fun onExerciseCompleted() = nextExercise()

    fun continueLesson() = nextExercise()

    /** Leaves the exercise unanswered. */
    fun skipExercise() = nextExercise()

    fun logEvent(vararg params: Pair<String, Any?>) = trackEvent(*params)

    /**
     * Unlike trackEvent, the caller names the event; the lesson id goes in first, so a caller's
     * own lesson_id pair overrides it.
     */
    fun logEvent(name: String, vararg params: Pair<String, Any?>) = analytics.logEvent(name, mapOf("lesson_id" to lessonId, *params))

    fun logAction(vararg params: Pair<String, Any?>) = trackEvent(*params)

    /** What the user feels of an answer: a short vibration for a wrong one. */
    val answerFeedback = AnswerFeedback(hapticFeedback)

    /** An answer within an exercise (a story's quiz line), counted; the exercise goes on by itself. */
    fun recordAnswer(id: Int, isSuccess: Boolean) = if (isSuccess) correctAnswers++ else onWrongAttempt()

    fun next() = nextExercise()

    /** The speech asked for by the lesson's screens: a listener joins or leaves a scope, or a text is read there. */
    val speechEvents = object : MutableLiveData<SpeechEvent>() {
        // Setting a value also acts on SpeechManager, so posting an event is enough to speak or to
        // manage listeners; postValue reaches here too, on the main thread.
        override fun setValue(value: SpeechEvent?) {
            super.setValue(value)
            when (value) {
                is SpeechEvent.Start -> speechManager.addListener(value.listener, value.scope)
                is SpeechEvent.Stop -> speechManager.removeListener(value.listener, value.scope)
                is SpeechEvent.Speak -> speechManager.speak(value.text, value.scope)
                // A null value is only stored.
                null -> Unit
            }
        }
    }

    /**
     * Every lesson event shares one name and is told apart by its params, each carrying the lesson
     * id.
     */
    fun trackEvent(vararg params: Pair<String, Any?>) = analytics.logEvent("t_crs_lesson", mapOf("lesson_id" to lessonId, *params))
}
