/*
 * Turns a tap on a word into a toggle on the fragment. The word is passed with its index, so equal
 * words in different places stay distinct AnswerItems under data-class equality.
 */
package learn.english.lango.presentation.courses.lesson.select

import android.view.View

/** A tap on a word picks it, or drops it when picked. */
class WordClickListener(private val fragment: SelectWordsFragment, private val index: Int, private val word: String) : View.OnClickListener {
    override fun onClick(view: View?) = fragment.toggleWord(AnswerItem(index, word))
}

/** A picked word, by its place among the words. */
data class AnswerItem(val index: Int, val word: String)
