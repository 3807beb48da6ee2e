/*
 * Enum with exactly two constants, GDPR and HOME, and an empty companion object.
 */
package app.home.screen

internal enum class HomeTarget {
    GDPR, HOME;

    companion object
}
