/*
 * Fills numbered placeholders by editing a SpannableStringBuilder in place, so the template's
 * spans around them survive.
 */
package com.common.android.text

import android.text.SpannableStringBuilder

/** The styled template with "%1$s", "%2$s"… replaced by the arguments (a null one by nothing), its styles kept. */
fun formatStyled(template: CharSequence, vararg args: CharSequence?): CharSequence {
    val text = SpannableStringBuilder(template)
    args.forEachIndexed { index, arg ->
        val placeholder = "%${index + 1}\$s"
        // Only the first occurrence of each placeholder is replaced.
        val start = text.indexOf(placeholder)
        if (start >= 0) text.replace(start, start + placeholder.length, arg ?: "")
    }
    return text
}
