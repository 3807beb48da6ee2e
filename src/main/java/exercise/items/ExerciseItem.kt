/*
 * Sealed base for exercise entries, each with text and overridable check flags.
 */
package exercise.items

sealed class ExerciseItem(
    val text: String,
    open val isChecked: Boolean,
    open val canBeChecked: Boolean,
)
