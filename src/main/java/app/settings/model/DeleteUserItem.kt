/*
 * Singleton settings row for the delete-user entry, with no fields.
 */
package app.settings.model

object DeleteUserItem : SettingsItem
