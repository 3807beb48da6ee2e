/*
 * Resolves a theme colour attribute to a colour int through Context.themeColor.
 */
package learn.english.lango.utils

import android.content.Context
import androidx.annotation.AttrRes
import learn.english.lango.utils.extensions.themeColor

object ThemeUtils {
    fun resolveThemeColor(context: Context, @AttrRes attr: Int) = context.themeColor(attr)
}
