/*
 * Shows a loading screen for a story, blocks the back button while it is visible, and then
 * advances the lesson after a fixed pause. The lesson view model is taken from the parent
 * fragment's scope, so this screen drives the same lesson state as its sibling exercise screens.
 */
package learn.english.lango.presentation.courses.lesson.story

import android.os.Bundle
import androidx.activity.addCallback
import learn.english.lango.presentation.base.BaseFragment
import app.core.ui.lifecycle.LifecycleScopes
import kotlinx.coroutines.delay
import learn.english.lango.R
import learn.english.lango.presentation.courses.lesson.LessonViewModel
import learn.english.lango.presentation.courses.lesson.StoryLoadingArgs
import org.koin.androidx.viewmodel.ext.android.getStateViewModel
import org.koin.core.parameter.parametersOf

class StoryLoadingFragment : BaseFragment(R.layout.fragment_story_loading) {
    // Owned by the parent fragment, which also holds the lesson arguments
    private val viewModel: LessonViewModel by lazy {
        // The factory lambda reads the lessonId argument from the parent fragment, not from this
        // fragment. A missing key throws IllegalArgumentException.
        requireParentFragment().getStateViewModel(LessonViewModel::class, null, Bundle()) {
            val bundle = requireParentFragment().requireArguments()
            bundle.classLoader = StoryLoadingArgs::class.java.classLoader
            if (!bundle.containsKey("lessonId")) {
                throw IllegalArgumentException("Required argument \"lessonId\" is missing and does not have an android:defaultValue")
            }
            parametersOf(bundle.getInt("lessonId"))
        }
    }

    override fun applyWindowInsets(left: Int, top: Int, right: Int, bottom: Int) {

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The NoOpCallback is registered against the view lifecycle, so back presses do nothing
        // only while this view exists; the callback is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressed = NoOpCallback)

        LifecycleScopes.scopeOf(this).launch {
            // For about 3.5 seconds the loader stays on screen before goNext is called on the
            // shared view model.
            delay(3500L)
            viewModel.goNext()
        }
    }
}
