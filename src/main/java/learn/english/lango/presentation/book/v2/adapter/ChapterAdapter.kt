/*
 * Reuses the v1 chapter adapter, but turns each tap into a ChapterSelectedState pushed into a
 * shared flow that the screen collects.
 */
package learn.english.lango.presentation.book.v2.adapter

import kotlinx.coroutines.flow.MutableSharedFlow
import learn.english.lango.presentation.book.v2.model.BookDetailsState

/** The chapter list of the book details (v2): its taps come out as [state]. */
class ChapterAdapter private constructor(val state: MutableSharedFlow<BookDetailsState>) :
    learn.english.lango.presentation.book.adapter.ChapterAdapter({ state.tryEmit(BookDetailsState.ChapterSelectedState(it)) }) {
    // With one buffer slot tryEmit never suspends; a tap that arrives while the slot is full is
    // not emitted.
    constructor() : this(MutableSharedFlow(extraBufferCapacity = 1))
}
