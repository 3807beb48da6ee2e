/*
 * Defines the kinds of row the settings list holds: a logout row, user field rows that open the
 * field's options through a HomeAction event, and the fixed legal rows. Each legal row carries its
 * title string resource.
 */
package app.settings.model

import android.content.Context
import androidx.annotation.StringRes
import learn.english.lango.R
import learn.english.lango.presentation.home.navigation.HomeAction
import learn.english.lango.presentation.home.settings.model.NavigationItem
import learn.english.lango.presentation.home.settings.model.UserField

/** A row of the settings. */
interface SettingsItem

/** The row that shows the appearance chosen. */
typealias AppearanceItem = Appearance

object LogoutItem : SettingsItem

/** A user field's row: it opens the field's options. */
abstract class UserSetting(val field: UserField) : NavigationItem(HomeAction.UserFieldEvent(field), field.titleRes) {
    /**
     * The title is built from a Context, so a subclass can produce it at bind time rather than
     * relying on field.titleRes alone.
     */
    abstract fun getTitle(context: Context): String
}

/** The legal settings' rows. */
sealed class LegalItem(@StringRes val titleRes: Int) : SettingsItem {
    object ContactUs : LegalItem(R.string.settings_contact_us)
    object TermsOfUse : LegalItem(R.string.settings_terms_of_use)
    object PrivacyPolicy : LegalItem(R.string.settings_privacy_policy)
    object SubscriptionTerms : LegalItem(R.string.settings_subscription_terms)
}
