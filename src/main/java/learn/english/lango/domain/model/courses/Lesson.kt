package learn.english.lango.domain.model.courses

/** A lesson as the backend gives it: its look, and its sections of exercises in order. */
data class Lesson(
    val id: Int,
    val titles: Map<String, String>,
    val descriptions: Map<String, String>,
    val imageUrl: String?,
    val backgroundColor: String,
    val sections: List<LessonSection>
) {
    val exercises get() = sections.flatMap { it.exercises }
}

data class LessonSection(val id: Int, val titles: Map<String, String>, val exercises: List<Exercise>)

/** One exercise; its type names the screen that shows it. */
data class Exercise(val id: Int, val type: String)
