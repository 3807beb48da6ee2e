/*
 * Runs one fill-the-gap exercise: the observed lesson state builds a shuffled row of word tiles
 * and a phrase of text pieces with empty blocks for the gaps. Tapping a tile places its word in
 * the first empty block or takes it back out, and tapping a filled block empties it. Each tap runs
 * updateSelection, which restyles every tile and enables the check button once no block is empty.
 * Pressing the button sets answerChecked, which freezes the selection, then compares the placed
 * words in order with phraseWords, which the observer filled from the same state.
 */
package learn.english.lango.presentation.courses.lesson.fillgap

import learn.english.lango.presentation.base.viewModel
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.utils.extensions.dp
import learn.english.lango.utils.extensions.updateMargins
import kotlinx.coroutines.launch
import learn.english.lango.R
import learn.english.lango.databinding.FragmentFillTheGapBinding
import learn.english.lango.domain.model.courses.exercises.FillGapState
import learn.english.lango.presentation.courses.lesson.ExerciseArgs as FillTheGapArgs
import learn.english.lango.presentation.base.BaseExerciseFragment
import learn.english.lango.ui.widget.words.WordBlock
import learn.english.lango.ui.widget.words.WordTile

class FillTheGapFragment : BaseExerciseFragment(R.layout.fragment_fill_the_gap) {

    private val binding by viewBinding(FragmentFillTheGapBinding::bind)

    private val exerciseId by lazy { FillTheGapArgs.fromBundle(requireArguments()).exerciseId }
    private var instructions = ""
    private var phraseWords = listOf<String>()
    private var answerChecked = false

    private val wordTiles = arrayListOf<WordTile>()
    private val blankBlocks = arrayListOf<WordBlock>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel.lessonState.observe(viewLifecycleOwner, {
            // Only a FillGapState for this fragment's own exerciseId is drawn; any other state is
            // ignored.
            val state = it as? FillGapState ?: return@observe
            if (state.id != exerciseId) return@observe

            with(binding) {
                // The gap texts in phrase order form the answer key that submitAnswer compares
                // against.
                phraseWords = state.parts.filter { it.isGap }.map { it.text }

                tvTitle.text = state.title

                // A state emitted again for this exercise replaces the views of the last one.
                wordTiles.forEach { clWordBlocks.removeView(it); flowWordBlocks.removeView(it) }
                // Every phrase child except the Flow helper is removed, because the helper must
                // stay to lay out the new pieces; the children are copied to a list first so the
                // sequence isn't walked while it changes.
                clPhrase.children.filter { it != flowPhrase }.toList().forEach { clPhrase.removeView(it); flowPhrase.removeView(it) }
                blankBlocks.clear()
                wordTiles.clear()
                // The tiles are the correct gap words plus the extra words, so gaps "is" and "the"
                // with extras "are" and "a" give four tiles.
                val words = phraseWords + state.words
                words.shuffled().forEachIndexed { index, word ->
                    val wordTile = WordTile(requireContext())
                    wordTile.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    wordTile.setOnClickListener(TileClickListener(word, index, this@FillTheGapFragment))
                    wordTile.id = View.generateViewId()
                    // The shuffle position kept in the tag tells apart tiles with the same word;
                    // updateSelection reads it back to build each tile's WordRef.
                    wordTile.tag = index
                    wordTile.word = word
                    wordTiles.add(wordTile)
                    clWordBlocks.addView(wordTile)
                    // The tile is added to the ConstraintLayout and also referenced by the Flow,
                    // which does its placement.
                    flowWordBlocks.addView(wordTile)
                }

                state.parts.forEach {
                    val view = if (it.isGap) {
                        val wordBlock = WordBlock(requireContext())
                        wordBlock.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        // A gap is as wide as the longest candidate word
                        val wordWidths = words.map { word ->
                            val paint = wordBlock.binding.tvText.paint
                            paint.measureText(word).toInt()
                        }
                        // Each gap gets the widest measured word, e.g. widths 40 and 95 px give
                        // 95; the 120 dp fallback applies only when there are no words at all.
                        val width = wordWidths.maxOrNull() ?: dp(120)
                        wordBlock.updateLayoutParams { this.width = width }

                        wordBlock.id = View.generateViewId()
                        wordBlock.setOnClickListener(BlockClickListener(wordBlock, this@FillTheGapFragment, words))
                        blankBlocks.add(wordBlock)
                        wordBlock
                    } else {
                        TextView(requireContext()).apply {
                            setTextAppearance(R.style.TextAppearance_Heading3_Bold)
                            id = View.generateViewId()
                            text = it.text
                        }
                    }
                    clPhrase.addView(view)
                    flowPhrase.addView(view)
                }

                instructions = state.instructions
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {
            // The check button's listener is set once per view, apart from the state observer.
            btnCheckAnswer.setOnClickListener(CheckAnswerClickListener(this, this@FillTheGapFragment))
        }
    }

    private fun updateSelection(word: WordRef) {
        // Once the answer is checked, taps no longer change anything.
        if (answerChecked) return

        // A word already in a block is removed from it; otherwise it goes into the first empty
        // block, and if none is empty nothing changes.
        if (blankBlocks.any { it.word == word }) {
            blankBlocks.firstOrNull { it.word == word }?.word = null
        } else {
            blankBlocks.firstOrNull { it.word == null }?.word = word
        }

        val placedWords = blankBlocks.mapNotNull { it.word }
        // Tiles not in a block stay IDLE while any gap is empty and become DISABLED once every gap
        // is filled.
        val state = if (blankBlocks.any { it.word == null }) {
            WordTile.TileState.IDLE
        } else WordTile.TileState.DISABLED
        wordTiles.forEach {
            val index = it.tag as Int
            // The match uses index and word, so only the tile actually placed is marked SELECTED,
            // not another tile with the same text.
            if (placedWords.contains(WordRef(index, it.word))) {
                it.setState(WordTile.TileState.SELECTED)
            } else {
                it.setState(state)
            }
        }

        binding.btnCheckAnswer.isEnabled = blankBlocks.all { it.word != null }
    }

    /** The placed words against the gaps' own, in order: each block shows right or wrong, the answer is counted, and the lesson goes on. */
    private fun submitAnswer() {
        // Plain strings are compared in order, so placing a different tile with the same text as
        // the key still counts as correct.
        val correct = blankBlocks.map { it.word?.word } == phraseWords
        blankBlocks.forEach { it.showResult(correct) }
        viewModel.onAnswerChecked(correct)
    }

    override fun applyInsets(left: Int, top: Int, right: Int, bottom: Int) {
        with(binding) {
            tvTitle.updateMargins(top = dp(12) + top)
            // The bottom margin changes only for a positive inset; with zero the layout's own
            // margin stays.
            bottom.takeIf { it > 0 }?.let { btnCheckAnswer.updateMargins(bottom = dp(12) + it) }
        }
    }

    private class TileClickListener(
            val word: String,
            val index: Int,
            private val fragment: FillTheGapFragment
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            fragment.updateSelection(WordRef(index, word))
        }
    }

    private class BlockClickListener(
            val wordBlock: WordBlock,
            private val fragment: FillTheGapFragment,
            private val words: List<String>
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            // Tapping an empty block does nothing; a filled block passes its WordRef, which
            // updateSelection then clears.
            wordBlock.word?.let { fragment.updateSelection(it) }
        }
    }

    private class CheckAnswerClickListener(
            val binding: FragmentFillTheGapBinding,
            val fragment: FillTheGapFragment
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            // The flag is set and the button disabled right away, before the coroutine runs, so
            // later taps are already ignored.
            fragment.answerChecked = true
            binding.btnCheckAnswer.isEnabled = false
            fragment.viewLifecycleOwner.lifecycleScope.launch { fragment.submitAnswer() }
        }
    }
}
