/*
 * Gives each exercise screen its parent lesson screen's view model, under two names.
 */
package learn.english.lango.presentation.base

import androidx.annotation.LayoutRes
import learn.english.lango.presentation.courses.lesson.LessonViewModel
import learn.english.lango.presentation.courses.lesson.LessonFragment

/** A screen of a lesson, shown by the lesson host over the lesson's view model. */
abstract class BaseExerciseFragment(@LayoutRes layoutId: Int) : BaseFragment(layoutId) {
    /**
     * Resolved on first use. The direct parent must be a LessonFragment or the cast throws, and
     * reading it before attach throws IllegalStateException.
     */
    val lessonViewModel: LessonViewModel by lazy { (requireParentFragment() as LessonFragment).viewModel }
}

/** The lesson's view model (a screen may name its own view model so, as the summary does). */
val BaseExerciseFragment.viewModel get() = lessonViewModel
