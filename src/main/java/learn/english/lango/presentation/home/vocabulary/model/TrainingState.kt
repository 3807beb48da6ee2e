package learn.english.lango.presentation.home.vocabulary.model

/** The vocabulary's size, and the badges of Learn (words being learnt) and Revise (words learnt). */
data class TrainingState(val total: Int, val learnBadge: Int, val reviseBadge: Int)
