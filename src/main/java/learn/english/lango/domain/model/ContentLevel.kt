/*
 * Maps each of the three difficulty levels to the string resource of its label and the drawable of
 * its indicator; both are compile-time resource ids.
 */
package learn.english.lango.domain.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import learn.english.lango.R

/** How hard a book or article reads, with its label and its indicator. */
enum class ContentLevel(@StringRes val contentLevelRes: Int, @DrawableRes val indicatorDrawableResId: Int) {
    BEGINNER(R.string.content_level_beginner, R.drawable.ic_level_beginner),
    INTERMEDIATE(R.string.content_level_intermediate, R.drawable.ic_level_intermediate),
    ADVANCED(R.string.content_level_advanced, R.drawable.ic_level_advanced)
}
