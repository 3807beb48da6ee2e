/*
 * Lists the levels A1 to C2 in order and formats one with an optional sub-level. A null or empty
 * sub-level gives just the name, e.g. B2.
 */
package app.domain.courses

/** A course's language level. */
enum class CourseLevel {
    A1, A2, B1, B2, C1, C2;

    /** With the sub-level, like "A1.2". */
    fun formatWithSubLevel(subLevel: String?) = if (subLevel.isNullOrEmpty()) name else "$name.$subLevel"
}
