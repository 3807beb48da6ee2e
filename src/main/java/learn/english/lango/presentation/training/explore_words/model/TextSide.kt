package learn.english.lango.presentation.training.explore_words.model

/** The side of a word's card: the English word (TARGET) or its translation (SOURCE). */
enum class TextSide { SOURCE, TARGET }
