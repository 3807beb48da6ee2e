/*
 * Names the profile fields the settings can edit, each with its screen title, and the option rows
 * those fields list.
 */
package learn.english.lango.presentation.home.settings.model

import learn.english.lango.R

/** A field of the user's profile that the settings edit. */
enum class UserField(val titleRes: Int) {
    BookGenres(R.string.user_field_book_genres), ArticleThemes(R.string.user_field_article_themes)
}

/** An option of a user field: a tag, chosen or not. */
data class UserFieldOption(val id: Int, val title: String, val isSelected: Boolean)
