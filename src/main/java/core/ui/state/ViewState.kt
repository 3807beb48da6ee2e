/*
 * Cases without data use Nothing, so the same objects fit any ViewState<T>. In ContentState,
 * courses and items both just return data.
 */
package core.ui.state

/** What a screen's list shows: loading, an error or nothing (with a retry), or the content. */
sealed class ViewState<out T> {
    object Idle : ViewState<Nothing>()
    object Loading : ViewState<Nothing>()
    object Empty : ViewState<Nothing>()
    data class Error(val error: Throwable) : ViewState<Nothing>()
    data class ContentState<T>(val data: T) : ViewState<T>() {
        val courses get() = data
        val items get() = data
    }

    /** A course still in development: the screen offers to be told when it comes. */
    object DeveloperNotificationDialog : ViewState<Nothing>()
}
