/*
 * Tells whether the device runs API 26 (Oreo) or newer.
 */
package common.support.util.ext

import android.os.Build

fun isOreoOrHigher() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
