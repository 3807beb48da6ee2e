/*
 * Reads and stores the app's SystemLanguage through PrefsDataSource. It also offers every
 * SystemLanguage constant, in declaration order, as a native-language choice.
 */
package learn.english.lango.domain.interactors

import app.prefs.PrefsDataSource
import learn.english.lango.domain.model.SystemLanguage

class GetCurrentSystemLanguage(private val prefs: PrefsDataSource) {
    operator fun invoke() = prefs.getSystemLanguage()
}

class SetCurrentSystemLanguage(private val prefs: PrefsDataSource) {
    operator fun invoke(language: SystemLanguage) = prefs.setSystemLanguage(language)
}

/** The languages a user may speak natively. */
class GetNativeLanguageItems {
    operator fun invoke() = SystemLanguage.values().toList()
}
