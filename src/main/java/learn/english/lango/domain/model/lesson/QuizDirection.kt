package learn.english.lango.domain.model.lesson

/** Which way a translation question goes: from the language learnt (target) to the user's own (source), or back. */
enum class QuizDirection { TargetToSource, SourceToTarget }
