/*
 * Reports the lesson time chosen in onboarding to analytics when the user continues; it keeps no
 * state of its own.
 */
package learn.english.lango.presentation.onboarding.lesson_time

import core.common.analytics.Analytics
import core.common.presentation.base.BaseViewModel
import org.threeten.bp.Duration

class LessonTimeViewModel(val analytics: Analytics) : BaseViewModel() {
    /** The time of day is reported as its seconds since midnight. */
    fun onContinueClick(time: Duration) = analytics.logEvent("ob_lesson_time_click", mapOf("lesson_time" to time.seconds))
}
