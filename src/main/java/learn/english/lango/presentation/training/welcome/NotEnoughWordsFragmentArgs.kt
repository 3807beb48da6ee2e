/*
 * Reads how many words a training still lacks from a Bundle; a missing wordsLeft key reads as 0.
 */
package learn.english.lango.presentation.training.welcome

import android.os.Bundle

/** How many more words a training needs. */
class NotEnoughWordsFragmentArgs(val wordsLeft: Int) {
    companion object {
        fun fromBundle(bundle: Bundle) = NotEnoughWordsFragmentArgs(bundle.getInt("wordsLeft"))
    }
}
