/*
 * Singleton settings row marking the delete-all-data entry; it carries no data.
 */
package app.settings.model

object DeleteAllDataItem : SettingsItem
