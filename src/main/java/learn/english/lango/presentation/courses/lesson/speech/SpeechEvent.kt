/*
 * Lists the commands a lesson screen posts for speech, each tagged with a scope string. As data
 * classes, two events with equal fields compare equal.
 */
package learn.english.lango.presentation.courses.lesson.speech

import learn.english.lango.utils.SpeechManager

/** What a lesson screen asks of the speech: hear it (start) or stop hearing it in a scope, or read a text aloud there. */
sealed class SpeechEvent {
    data class Start(val listener: SpeechManager.SpeechListener, val scope: String) : SpeechEvent()
    data class Stop(val listener: SpeechManager.SpeechListener, val scope: String) : SpeechEvent()
    data class Speak(val text: String, val scope: String) : SpeechEvent()
}
