/*
 * Screen helpers: catchErrorAnd lets a handler claim the view model's errors and shows the default
 * message for the rest, and hideKeyboard hides the soft keyboard of an Activity's window.
 */
package learn.english.lango.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import core.common.presentation.base.BaseViewModel
import learn.english.lango.R
import learn.english.lango.utils.extensions.showErrorMessage

/** The view model's errors: the handler takes those it can show, the others get the default message. */
fun Fragment.catchErrorAnd(viewModel: BaseViewModel, handle: (Throwable) -> Boolean) =
    viewModel.errorEvent.observe(viewLifecycleOwner) { if (!handle(it)) showErrorMessage(R.string.err_default) }

fun Context.hideKeyboard() {
    // A context that is not an Activity gives no window, so nothing is hidden.
    val window = (this as? Activity)?.window ?: return
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(window.decorView.windowToken, 0)
}

/** Before the reader opens: the keyboard goes. */
fun onReaderOpening(context: Context) = context.hideKeyboard()
