package learn.english.lango.presentation.home.settings.model

import androidx.annotation.StringRes
import app.settings.model.SettingsItem
import learn.english.lango.domain.model.SystemLanguage
import learn.english.lango.presentation.home.navigation.HomeAction

/** The signed-in account. */
data class ProfileItem(val email: String) : SettingsItem

/** The app's language. */
data class LanguageItem(val language: SystemLanguage) : SettingsItem

/** A row that opens another screen. */
open class NavigationItem(val target: HomeAction, @StringRes val titleRes: Int) : SettingsItem
