package learn.english.lango.utils.widgets.highlighttext

/** A part of a text, by character offsets. */
data class HighlightCoordinates(val start: Int, val end: Int)
