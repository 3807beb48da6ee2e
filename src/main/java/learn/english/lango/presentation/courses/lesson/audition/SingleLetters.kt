package learn.english.lango.presentation.courses.lesson.audition

/** Single letters that are no words, and so are not read aloud ("a" and "I" are). */
val singleLetters = (('a'..'z') + ('A'..'Z')).map { it.toString() }.toSet() - setOf("a", "A", "I")
