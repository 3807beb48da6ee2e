/*
 * Binds the one-from-two layout to a fragment's existing root view; requireView makes it throw if
 * the view has not been created yet.
 */
package learn.english.lango.presentation.courses.lesson.onefromtwo

import androidx.fragment.app.Fragment
import learn.english.lango.databinding.FragmentLessonOneFromTwoBinding

class OneFromTwoBindingFactory : (Fragment) -> FragmentLessonOneFromTwoBinding {
    override fun invoke(fragment: Fragment): FragmentLessonOneFromTwoBinding =
        FragmentLessonOneFromTwoBinding.bind(fragment.requireView())
}
