package learn.english.lango.presentation.courses.lesson.fillgap

/** A word tile by its place among the tiles, so that two tiles of one word stay apart. */
data class WordRef(val index: Int, val word: String)
