/*
 * A word-order exercise made of two stacked ConstraintLayout areas; in each, a Flow at child index
 * 0 lays out the word tiles after it. A tap moves a tile between the bank and the sentence.
 * selected mirrors the sentence's order, and listeners, highlights and the answer all read it.
 * setWords must run first to build the tiles; selectWords, showCorrectWords and clearSelectedWords
 * then move them around.
 */
package learn.english.lango.utils.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import learn.english.lango.ui.widget.words.WordTile
import learn.english.lango.utils.extensions.dp

/** Builds a sentence from words: a tap moves a word from the bank below to the end of the sentence above, and back. */
class SentenceBuilderView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val sentence = area()
    private val bank = area()
    /**
     * The sentence's tiles, in order; every entry also sits in the sentence area.
     */
    private val selected = mutableListOf<WordTile>()
    private var selectedWordsUpdateListener: ((List<String>) -> Unit)? = null
    private var dragStartListener: (() -> Unit)? = null
    private var speakListener: ((String) -> Unit)? = null

    val selectedWords: List<String>
        /**
         * The JvmName keeps this getter apart from getSelectedWords() below, whose JVM signature
         * would otherwise clash with it.
         */
        @JvmName("selectedWordList") get() = selected.map { it.word }

    init {
        orientation = VERTICAL
        minimumHeight = dp(120)
    }

    /**
     * The Flow must stay at child index 0: add, setWords and children all rely on that index.
     */
    private fun area() = ConstraintLayout(context).also { layout ->
        layout.minimumHeight = dp(56)
        layout.addView(Flow(context).apply {
            id = View.generateViewId()
            setWrapMode(Flow.WRAP_CHAIN)
            // 8 dp between tiles in a row and between wrapped rows.
            setHorizontalGap(dp(8))
            setVerticalGap(dp(8))
            // Zero width with start and end tied to the parent makes the Flow as wide as the area,
            // so WRAP_CHAIN wraps at its edge.
            layoutParams = ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            }
        })
        // Runs during construction, so sentence is added first and sits above bank.
        addView(layout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * A view can have only one parent, so the tile first leaves its old area and that area's Flow;
     * then it is appended at the end of this area's Flow.
     */
    private fun ConstraintLayout.add(tile: WordTile) {
        (tile.parent as? ConstraintLayout)?.let { it.removeView(tile); (it.getChildAt(0) as Flow).removeView(tile) }
        addView(tile)
        (getChildAt(0) as Flow).addView(tile)
    }

    /** The words to build from, in the bank in random order; the sentence empties. */
    fun setWords(words: List<String>) {
        selected.clear()
        // Removes every view but the Flow and empties the Flow's ids; tiles are made anew each
        // time, never reused.
        listOf(sentence, bank).forEach { it.removeViews(1, it.childCount - 1); (it.getChildAt(0) as Flow).referencedIds = IntArray(0) }
        // Shuffled so the bank's order gives no hint; e.g. [I, am, here] might show as am, here,
        // I.
        words.shuffled().forEach { word ->
            val tile = WordTile(context).apply {
                // Flow refers to views by id, so each tile needs its own.
                id = View.generateViewId()
                this.word = word
                setOnClickListener { toggle(this) }
            }
            bank.add(tile)
        }
    }

    private fun toggle(tile: WordTile) {
        // A removed tile goes to the end of the bank, not back to its old place.
        if (tile in selected) {
            selected.remove(tile)
            bank.add(tile)
        } else {
            // Only adding a word speaks it; removing a word is silent.
            speakListener?.invoke(tile.word)
            selected += tile
            sentence.add(tile)
        }
        // Any move clears the error marks, so old feedback does not stay on positions that have
        // shifted.
        clearHighlights()
        // The listener gets a new list of the sentence's words after each move.
        selectedWordsUpdateListener?.invoke(selectedWords)
    }

    fun setSupportsRtl(rtl: Boolean) {
        // Flow follows the layout direction, so with RTL the tiles run right to left.
        layoutDirection = if (rtl) LAYOUT_DIRECTION_RTL else LAYOUT_DIRECTION_LTR
    }

    fun setSelectedWordsUpdateListener(listener: (List<String>) -> Unit) {
        selectedWordsUpdateListener = listener
    }

    fun setDragStartListener(listener: () -> Unit) {
        dragStartListener = listener
    }

    fun setSpeakListener(listener: (String) -> Unit) {
        speakListener = listener
    }

    fun getSelectedWords() = selectedWords

    /** The sentence's words at the given places show as wrong. */
    fun highlightErrors(indices: List<Int>) = indices.forEach { selected.getOrNull(it)?.setState(WordTile.TileState.ERROR) }

    /**
     * Only tiles in the sentence are reset.
     */
    fun clearHighlights() = selected.forEach { it.setState(WordTile.TileState.IDLE) }

    /**
     * Works on a copy because toggle removes from selected; each toggle also fires the listeners.
     */
    fun clearSelectedWords() = selected.toList().forEach { toggle(it) }

    /** Puts the given words in the sentence, in order, taking each from the bank. */
    fun selectWords(words: List<String>) = words.forEach { word ->
        bank.children().firstOrNull { it.word == word && it !in selected }?.let {
            // For a repeated word, each pass takes the next bank tile with it, since moved tiles
            // leave the bank; a word not in the bank is skipped. Unlike toggle, nothing is spoken
            // and no listener is called.
            selected += it
            sentence.add(it)
        }
    }

    /** The right sentence, shown as right. */
    fun showCorrectWords(words: List<String>) {
        // Empties the sentence first, so only the given words end up there, in the given order.
        clearSelectedWords()
        selectWords(words)
        selected.forEach { it.setState(WordTile.TileState.CORRECT) }
    }

    /**
     * Leaves out the Flow at index 0, which is not a WordTile.
     */
    private fun ConstraintLayout.children() = (0 until childCount).map { getChildAt(it) }.filterIsInstance<WordTile>()
}
