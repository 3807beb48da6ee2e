/*
 * Models a lesson as sections of exercises whose raw JSON payload becomes a typed exercise state
 * on demand. Exercise keeps the backend's type string and JSON. Its state getter looks the type up
 * in stateTypes and lets Gson build the matching ExerciseState subclass, stamping the exercise id
 * into it. Lesson.exercises flattens all sections into one ordered list for running the lesson.
 */
package learn.english.lango.domain.model.courses

import com.google.gson.Gson
import com.google.gson.JsonObject
import learn.english.lango.domain.model.userstory.StoryContent
import learn.english.lango.domain.model.Phrase
import learn.english.lango.domain.model.Word
import learn.english.lango.domain.model.courses.exercises.AuditionState
import learn.english.lango.domain.model.courses.exercises.ConnectSentenceState
import learn.english.lango.domain.model.courses.exercises.ExerciseState
import learn.english.lango.domain.model.courses.exercises.FillGapState
import learn.english.lango.domain.model.courses.exercises.MatchImageExercise
import learn.english.lango.domain.model.courses.exercises.SelectWordsModel
import learn.english.lango.domain.model.courses.exercises.SentenceBuilderState
import learn.english.lango.domain.model.courses.exercises.StoryPage
import learn.english.lango.domain.model.courses.exercises.TranslationQuestion
import learn.english.lango.domain.model.courses.exercises.WordQuestion
import learn.english.lango.domain.model.courses.exercises.OneFromTwoState
import learn.english.lango.domain.model.courses.exercises.PhraseReviewState
import learn.english.lango.domain.model.courses.exercises.Quiz

/** A lesson as the backend gives it: its look, and its sections of exercises in order. */
data class Lesson(
    val id: Int,
    val titles: Map<String, String>,
    val descriptions: Map<String, String>,
    val imageUrl: String?,
    val backgroundColor: String,
    val sections: List<LessonSection>,
    val words: List<Word>?,
    val phrases: List<Phrase>?,
    val doneExercises: List<Int>?
) {
    /**
     * Section order comes first, then order within each section: sections [a, b] and [c] give a,
     * b, c.
     */
    val exercises get() = sections.flatMap { it.exercises }
}

data class LessonSection(val id: Int, val titles: Map<String, String>, val exercises: List<Exercise>)

/** One exercise; its type names the screen that shows it and the state of its data. */
data class Exercise(val id: Int, val type: String, val data: JsonObject?) {
    /**
     * Recomputed on every read with a new Gson. An unknown type gives null, and missing data
     * parses as an empty object. The data is deep-copied, so adding "id" never changes this
     * exercise's own JSON. addProperty replaces any "id" already present, so the state's id is
     * always the exercise's id. For example, Exercise(7, "quiz", data) yields a Quiz whose id is
     * 7.
     */
    val state: ExerciseState?
        get() = stateTypes[type]?.let { Gson().fromJson((data ?: JsonObject()).deepCopy().apply { addProperty("id", id) }, it) }

    companion object {
        /**
         * A new exercise type yields no state until its key and class are added here.
         */
        val stateTypes = mapOf(
            "one_from_two" to OneFromTwoState::class.java,
            "fill_gap" to FillGapState::class.java,
            "select_words" to SelectWordsModel::class.java,
            "translation_question" to TranslationQuestion::class.java,
            "word_question" to WordQuestion::class.java,
            "audition" to AuditionState::class.java,
            "quiz" to Quiz::class.java,
            "match_image" to MatchImageExercise::class.java,
            "sentence_builder" to SentenceBuilderState::class.java,
            "phrase_review" to PhraseReviewState::class.java,
            "story_intro" to StoryPage::class.java,
            "story" to StoryContent::class.java,
            "connect_sentence" to ConnectSentenceState::class.java
        )
    }
}
