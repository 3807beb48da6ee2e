/*
 * Lists the events a library list emits for taps. Being data classes, two events with equal
 * content and extra compare equal.
 */
package learn.english.lango.presentation.home.library.event

import learn.english.lango.domain.model.Content

/** What a tap in the library asks for: open a content (extra: its category), or toggle its bookmark. */
sealed class LibraryEvent {
    data class OpenContent(val content: Content, val extra: String?) : LibraryEvent()
    data class Bookmark(val content: Content) : LibraryEvent()
}
