/*
 * Helpers for training texts: the first configured locale, the English or the localized text of a
 * map keyed by language, and a SpannableString wrap; localizedText falls back to English and then
 * to any text, through getLocalizedName.
 */
package learn.english.lango.util.ext

import android.content.Context
import android.text.SpannableString
import java.util.Locale
import learn.english.lango.utils.extensions.getLocalizedName

fun Context.currentLocale(): Locale = resources.configuration.locales[0]

/** An example's English text. */
fun Map<String, String>.targetText() = get("en")

/** An example's translation into the locale's language. */
fun Map<String, String>.localizedText(locale: Locale) = getLocalizedName(locale.language)

fun String.toSpannable() = SpannableString(this)
