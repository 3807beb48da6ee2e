package app.story

/** The part of a story row that changed and is bound again on its own. */
enum class StoryPayload { TYPING, SPEECH_RANGE, TEXT_SELECTION }
