/*
 * Gives two names for the same shared home view model, each reached through sharedViewModel's
 * climb to the HomeFragment.
 */
package learn.english.lango.presentation.home.library

import androidx.fragment.app.Fragment
import learn.english.lango.presentation.home.courses.sharedViewModel

/** Where the library's screens hand their actions: the home's. */
internal val Fragment.actionHandler get() = sharedViewModel
internal val Fragment.parentHomeViewModel get() = sharedViewModel
