/*
 * Parcelable values passed to the congratulations screen: elapsed seconds and answer counts.
 */
package learn.english.lango.presentation.courses.lesson.congratulation

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class LessonCongratsOpenArgs(
    val timeSeconds: Int,
    val correctAnswers: Int,
    val totalAnswers: Int
) : Parcelable
