package learn.english.lango.domain.model

/** Learning new words, or revising learnt ones. */
enum class TrainingType(val analyticsTitle: String) { LEARN("learn"), REVISE("revise") }
