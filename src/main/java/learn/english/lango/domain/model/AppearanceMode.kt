/*
 * Lists the app's appearance themes; SYSTEM is both the default and offered only on API 29 (Q) or
 * later, otherwise LIGHT is the default.
 */
package learn.english.lango.domain.model

import android.os.Build

enum class AppearanceMode {
    LIGHT, DARK, SYSTEM;

    companion object {
        val DEFAULT =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) SYSTEM else LIGHT

        val AVAILABLE_MODES =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) values() else arrayOf(LIGHT, DARK)
    }

    val analyticsName get() = name.lowercase()
}
