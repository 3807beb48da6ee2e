/*
 * Builds the lesson screen's FragmentLessonSelectBinding from the fragment's existing root view,
 * for the viewBinding delegate.
 */
package learn.english.lango.presentation.courses.lesson.select

import androidx.fragment.app.Fragment
import learn.english.lango.databinding.FragmentLessonSelectBinding

class SelectWordsFragmentBinder : (Fragment) -> FragmentLessonSelectBinding {
    override fun invoke(fragment: Fragment): FragmentLessonSelectBinding {
        // requireView throws if the fragment has no view yet.
        val root = fragment.requireView()

        return FragmentLessonSelectBinding.bind(root)
    }
}
