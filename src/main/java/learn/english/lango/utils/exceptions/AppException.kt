package learn.english.lango.utils.exceptions

import androidx.annotation.StringRes

/** A failure the user is told of, with its message. */
class AppException(@StringRes val messageRes: Int) : Exception()
