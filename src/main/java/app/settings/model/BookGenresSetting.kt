/*
 * User setting for the book genres field; its title is always empty.
 */
package app.settings.model

import android.content.Context
import learn.english.lango.presentation.home.settings.model.UserField

class BookGenresSetting : UserSetting(UserField.BookGenres) {
  override fun getTitle(context: Context): String = ""
}
