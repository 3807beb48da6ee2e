package learn.english.lango.domain.model

/** Which way a quiz question goes: from the translation to the English word, or from the English word to its translation. */
enum class TranslationQuizType(val analyticsName: String) { SOURCE_TO_TARGET("source_target"), TARGET_TO_SOURCE("target_source") }
