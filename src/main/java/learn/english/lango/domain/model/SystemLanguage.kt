package learn.english.lango.domain.model

import java.util.Locale

/** A language of the app's users; the server and the prefs know it by its ISO code. */
enum class SystemLanguage(val locale: Locale) {
    ENGLISH(Locale("en")),
    SPANISH(Locale("es")),
    GERMAN(Locale("de")),
    FRENCH(Locale("fr")),
    PORTUGUESE(Locale("pt")),
    RUSSIAN(Locale("ru"));

    val apiKey: String get() = locale.language

    companion object {
        /** An unknown code falls back to ENGLISH. */
        fun fromCode(code: String): SystemLanguage = values().find { it.locale.language == code } ?: ENGLISH

        fun fromServerId(serverId: String): SystemLanguage = fromCode(serverId)
    }
}
