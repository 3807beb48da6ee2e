/*
 * Binds the connect-sentence layout to a fragment's existing root view; requireView makes it throw
 * if the view has not been created yet.
 */
package learn.english.lango.presentation.courses.lesson.connectsentence

import androidx.fragment.app.Fragment
import learn.english.lango.databinding.FragmentLessonConnectSentenceBinding

class ConnectSentenceBindingFactory : (Fragment) -> FragmentLessonConnectSentenceBinding {
    override fun invoke(fragment: Fragment): FragmentLessonConnectSentenceBinding =
        FragmentLessonConnectSentenceBinding.bind(fragment.requireView())
}
