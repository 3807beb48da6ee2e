/*
 * Reads an exercise screen's id from the bundle LessonFragment fills under "exerciseId"; if the
 * key is absent it reads as 0.
 */
package learn.english.lango.presentation.courses.lesson

import android.os.Bundle

/** An exercise screen's argument: the id of its exercise in the lesson. */
data class ExerciseArgs(val exerciseId: Int) {
    companion object {
        fun fromBundle(bundle: Bundle) = ExerciseArgs(bundle.getInt("exerciseId"))
    }
}
