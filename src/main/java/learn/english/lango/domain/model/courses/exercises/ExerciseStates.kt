/*
 * Defines the typed payload of each kind of lesson exercise. All kinds derive from ExerciseState,
 * so one list can hold them. Gson fills these classes from the exercise JSON, matching property
 * names to JSON keys. Several classes add an alias for id under another name, and each alias
 * returns the same value. Quiz keeps its raw prompt fields private and exposes one chosen Data
 * variant instead.
 */
package learn.english.lango.domain.model.courses.exercises

import learn.english.lango.domain.model.lesson.QuizDirection
import learn.english.lango.utils.widgets.highlighttext.HighlightCoordinates

/** What each exercise screen shows, as the backend's lesson data gives it; id is the exercise's. */
abstract class ExerciseState {
    /**
     * Exercise.state writes the exercise's own id into the JSON before parsing, so for states
     * built there this always equals Exercise.id.
     */
    abstract val id: Int
}

/** A sentence with a word underlined, and two options: the word (the right one) and a decoy. */
data class OneFromTwoState(
    override val id: Int,
    val sentence: String,
    val highlight: List<HighlightCoordinates>,
    val word: String,
    val translation: String,
    val hint: String?
) : ExerciseState() {
    fun exerciseId() = id
}

/** A phrase with gaps to fill from the gaps' own words and some extra ones. */
data class FillGapState(
    override val id: Int,
    val title: String,
    val instructions: String,
    val parts: List<Part>,
    val words: List<String>
) : ExerciseState() {
    data class Part(val text: String, val isGap: Boolean)
}

/** Words to pick: the answers are the right ones, the words the others. */
data class SelectWordsModel(override val id: Int, val title: String, val words: List<String>, val answers: List<String>) : ExerciseState() {
    /**
     * Kotlin allows this function beside the id property; both return the same value.
     */
    fun id() = id
}

/** A sentence to translate: the answer among wrong options. */
data class TranslationQuestion(
    override val id: Int,
    val task: String,
    val answer: String,
    val wrongOptions: List<String>,
    val direction: QuizDirection
) : ExerciseState() {
    val exerciseId get() = id
}

/** A word to translate: the answer among wrong options. */
data class WordQuestion(
    override val id: Int,
    val task: String,
    val answer: String,
    val wrongOptions: List<String>,
    val direction: QuizDirection
) : ExerciseState() {
    val exerciseId get() = id
}

/** A sentence heard and built again from its words and some extra ones. */
data class AuditionState(override val id: Int, val correctWords: List<String>, val extraWords: List<String>) : ExerciseState() {
    fun id() = id
}

/** A question with its right answer among wrong ones, asked by a text, an image, a voice or a video. */
data class Quiz(
    override val id: Int,
    val correctAnswer: String,
    val wrongAnswers: List<String>,
    val extraText: String?,
    val narrator: Narrator?,
    private val text: String?,
    private val imageUrl: String?,
    private val audio: Boolean?,
    private val videoUrl: String?,
    private val direction: QuizDirection?
) : ExerciseState() {
    /**
     * Picks one prompt by priority: video, then image, then spoken text, then plain text; a
     * missing direction defaults to TargetToSource. For example, text "cat" with audio true and an
     * imageUrl gives Image and ignores the text, while the same without imageUrl gives Audio. An
     * audio value of false or null gives Text, and nothing set gives null. Computed on each read.
     */
    val data: Data?
        get() = when {
            videoUrl != null -> Data.Video(videoUrl, direction ?: QuizDirection.TargetToSource)
            imageUrl != null -> Data.Image(imageUrl)
            text != null && audio == true -> Data.Audio(text, direction ?: QuizDirection.TargetToSource)
            text != null -> Data.Text(text, direction ?: QuizDirection.TargetToSource)
            else -> null
        }

    /**
     * Callers switch on the variant: Text, Audio and Video carry a resolved direction, and Image
     * carries none.
     */
    sealed class Data {
        data class Text(val text: String, val direction: QuizDirection) : Data()
        data class Image(val imageUrl: String) : Data()
        data class Audio(val text: String, val direction: QuizDirection) : Data()
        data class Video(val videoUrl: String, val direction: QuizDirection) : Data()
    }
}

/** Who reads a quiz aloud: the voice's id for the speech service. */
data class Narrator(val voice: Voice?) {
    data class Voice(val id: String)
}

/** Words to match with their pictures. */
data class MatchImageExercise(override val id: Int, val items: List<Item>) : ExerciseState() {
    data class Item(val text: String, val imageUrl: String)
}

/** A sentence to build again from its words (and some extra ones), in the given direction. */
data class SentenceBuilderState(
    override val id: Int,
    val sentence: String,
    val correctWords: List<String>,
    val extraWords: List<String>,
    val direction: QuizDirection
) : ExerciseState() {
    val exerciseId get() = id
}

/** Phrases to go through on cards; each phrase is read aloud and explained by its description. */
data class PhraseReviewState(override val id: Int, val phrases: List<Phrase>) : ExerciseState() {
    /** A phrase card: the phrase (its id, which is what is read aloud) and what it means. */
    data class Phrase(val id: String, val description: String)
}

/** The page that introduces a story: its text and picture on its colour. */
data class StoryPage(override val id: Int, val text: String, val imageUrl: String?, val backgroundColor: String) : ExerciseState() {
    val exerciseId get() = id
}

/** Sentences to complete: each sentence part has its choices of endings (parts too) and the id of the right one. */
data class ConnectSentenceState(override val id: Int, val parts: List<Part>) : ExerciseState() {
    fun exerciseId() = id

    /**
     * choices holds parts of this same class, so each choice has its own id that answerId can
     * name; choices and answerId are both nullable.
     */
    data class Part(val id: Int, val text: String, val choices: List<Part>?, val answerId: Int?)
}
