package learn.english.lango.domain.model

/** What a form field's check says: not checked yet, right or wrong. */
enum class ValidationStatus { Idle, Valid, Invalid }
