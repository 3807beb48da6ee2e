/*
 * Reads the congrats tally back from the bundle LessonFragment fills; a missing value throws
 * NullPointerException at the !!.
 */
package learn.english.lango.presentation.courses.lesson.congratulation

import android.os.Bundle

/** The congrats screen's arguments: the lesson's tally and time under "openArgs". */
data class LessonCongratsFragmentArgs(val openArgs: LessonCongratsOpenArgs) {
    companion object {
        fun fromBundle(bundle: Bundle) = LessonCongratsFragmentArgs(bundle.getParcelable("openArgs")!!)
    }
}
