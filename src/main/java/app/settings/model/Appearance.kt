/*
 * Settings row holding the string resource ID of the current mode's title.
 */
package app.settings.model

import androidx.annotation.StringRes

data class Appearance(@StringRes val currentModeTitleRes: Int) : SettingsItem
