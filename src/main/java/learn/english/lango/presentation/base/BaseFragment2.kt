package learn.english.lango.presentation.base

import androidx.annotation.LayoutRes
import learn.english.lango.presentation.courses.lesson.AutoAdvanceViewModel
import learn.english.lango.presentation.courses.lesson.LessonFragment

/** A screen of a lesson, shown by the lesson host over the lesson's view model. */
abstract class BaseFragment2(@LayoutRes layoutId: Int) : BaseFragment(layoutId) {
    val viewModel: AutoAdvanceViewModel by lazy { (requireParentFragment() as LessonFragment).viewModel }
    fun lessonViewModel() = viewModel
}
