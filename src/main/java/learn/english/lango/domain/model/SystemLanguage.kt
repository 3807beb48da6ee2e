/*
 * Lists the supported interface languages with their locale, title and flag, and converts between
 * a language and its two-letter code in both directions.
 */
package learn.english.lango.domain.model

import learn.english.lango.R
import java.util.Locale

/** A language of the app's users; the server and the prefs know it by its ISO code. */
enum class SystemLanguage(val locale: Locale, val titleRes: Int, val drawableResId: Int) {
    ENGLISH(Locale("en"), R.string.language_english, R.drawable.ic_flag_en),
    SPANISH(Locale("es"), R.string.language_spanish, R.drawable.ic_flag_es),
    GERMAN(Locale("de"), R.string.language_german, R.drawable.ic_flag_de),
    FRENCH(Locale("fr"), R.string.language_french, R.drawable.ic_flag_fr),
    PORTUGUESE(Locale("pt"), R.string.language_portuguese, R.drawable.ic_flag_pt),
    RUSSIAN(Locale("ru"), R.string.language_russian, R.drawable.ic_flag_ru);

    /**
     * Locale("es").language gives "es", so fromCode(SPANISH.apiKey) returns SPANISH.
     */
    val apiKey: String get() = locale.language

    companion object {
        /** An unknown code falls back to ENGLISH. */
        fun fromCode(code: String): SystemLanguage = values().find { it.locale.language == code } ?: ENGLISH

        fun fromServerId(serverId: String): SystemLanguage = fromCode(serverId)
    }
}
