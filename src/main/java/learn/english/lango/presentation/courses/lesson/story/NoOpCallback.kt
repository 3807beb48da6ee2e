package learn.english.lango.presentation.courses.lesson.story

import androidx.activity.OnBackPressedCallback

// Swallows back presses while the story is loading.
object NoOpCallback : (OnBackPressedCallback) -> Unit {
    /**
     * The empty body consumes the press without doing anything.
     */
    override fun invoke(callback: OnBackPressedCallback) {

    }
}
