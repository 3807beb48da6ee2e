package app.data.model

import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime

/** What a local notification is planned from: its kind and the time of day it is due. */
data class SystemNotificationData(val id: Int, val time: LocalTime)

/** The user's last finished session. */
data class Session(val date: LocalDateTime)

/** The user's lesson settings as the backend keeps them: premium, the lesson's time (seconds of the day) and weekdays, the last session. */
data class LessonSettings(val isPremium: Boolean, val lessonTime: Int, val lessonWeekdays: List<String>, val lastSession: String?)
