/*
 * User setting bound to the article themes field, with an empty title.
 */
package app.settings.model

import android.content.Context
import learn.english.lango.presentation.home.settings.model.UserField

class ArticleThemesSetting : UserSetting(UserField.ArticleThemes) {
  override fun getTitle(context: Context): String = ""
}
