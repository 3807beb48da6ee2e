/*
 * Converts the lesson id to and from a bundle under one key, and fails early when the key is
 * absent.
 */
package learn.english.lango.presentation.courses.lesson

import android.os.Bundle
import androidx.core.os.bundleOf

/** The lesson host's arguments, which its screens read from their parent. */
data class LessonFragmentArgs(val lessonId: Int) {
    fun toBundle() = bundleOf("lessonId" to lessonId)

    companion object {
        fun fromBundle(bundle: Bundle): LessonFragmentArgs {
            // require throws IllegalArgumentException, so a host opened without lessonId fails
            // here instead of loading lesson 0.
            require(bundle.containsKey("lessonId")) { "Required argument \"lessonId\" is missing and does not have an android:defaultValue" }
            return LessonFragmentArgs(bundle.getInt("lessonId"))
        }
    }
}

typealias StoryLoadingArgs = LessonFragmentArgs
