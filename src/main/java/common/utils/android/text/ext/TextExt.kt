/*
 * Text helpers for resources: replacing an annotated argument, reading a theme colour and parsing
 * HTML.
 */
package common.utils.android.text.ext

import android.content.Context
import android.text.Annotation
import android.text.SpannableStringBuilder
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.core.text.HtmlCompat

/** The text with the part that an `<annotation key="arg" value="[name]">` marks replaced by [value]; other spans stay. */
fun CharSequence.replaceArgument(value: CharSequence, name: String): CharSequence {
    val text = SpannableStringBuilder(this)
    // Without a matching annotation, the copy is returned unchanged; with several matches, only
    // the first is replaced.
    val argument = text.getSpans(0, text.length, Annotation::class.java).firstOrNull { it.key == "arg" && it.value == name } ?: return text
    return text.replace(text.getSpanStart(argument), text.getSpanEnd(argument), value)
}

/**
 * resolveAttribute with resolveRefs true follows references; data holds a colour only when the
 * attribute ends at a plain colour value.
 */
@ColorInt
fun Context.getColorFromAttr(@AttrRes attr: Int): Int = TypedValue().also { theme.resolveAttribute(attr, it, true) }.data

/** The text's HTML markup rendered as styled text. */
fun CharSequence.fromHtml(): CharSequence = HtmlCompat.fromHtml(toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
