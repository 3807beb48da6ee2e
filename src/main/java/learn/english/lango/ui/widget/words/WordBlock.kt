/*
 * A fill-the-gap slot: setting word shows its text and null shows an empty slot. showResult tints
 * the text's background with the correct or error colour, and changing word leaves that tint in
 * place.
 */
package learn.english.lango.ui.widget.words

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import learn.english.lango.R
import learn.english.lango.databinding.ViewWordBlockBinding
import learn.english.lango.presentation.courses.lesson.fillgap.WordRef

/** A gap in a phrase: empty, or holding the word placed in it; after the check, green when right, red when wrong. */
class WordBlock(context: Context) : FrameLayout(context) {
    val binding = ViewWordBlockBinding.inflate(LayoutInflater.from(context), this, true)

    var word: WordRef? = null
        set(value) {
            field = value
            binding.tvText.text = value?.word.orEmpty()
        }

    fun showResult(correct: Boolean) {
        binding.tvText.backgroundTintList = ContextCompat.getColorStateList(context, if (correct) R.color.cell_correct else R.color.cell_error)
    }
}
