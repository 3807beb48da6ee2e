/*
 * Settings row holding whether vibration is enabled.
 */
package app.settings.model

data class VibrationStateItem(val isEnabled: Boolean) : SettingsItem
