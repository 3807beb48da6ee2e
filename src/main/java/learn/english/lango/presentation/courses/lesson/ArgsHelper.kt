/*
 * Checks for an argument key in a bundle after first setting the class loader, so that parcelable
 * values in it can be unparceled.
 */
package learn.english.lango.presentation.courses.lesson

import android.os.Bundle

object ArgsHelper {
    /** Whether the bundle holds the argument, read with the arguments class's class loader. */
    fun hasArgument(argsClass: Class<*>, bundle: Bundle, name: String): Boolean {
        bundle.classLoader = argsClass.classLoader
        return bundle.containsKey(name)
    }
}
