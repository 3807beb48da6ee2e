/*
 * A word tile whose look follows its TileState: setState stores the state, disables the view only
 * for DISABLED, halves its alpha then, and tints the background with the state's colour. WordView
 * is another name for the same class, and setting word also sets the shown text.
 */
package learn.english.lango.ui.widget.words

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import learn.english.lango.R
import learn.english.lango.utils.extensions.dp

/** A word to pick: idle, picked (selected) or out of reach (disabled), its colours telling which. */
typealias WordView = WordTile

class WordTile(context: Context) : AppCompatTextView(context) {
    /**
     * Each state carries the colour resource its tint uses.
     */
    enum class TileState(val color: Int) {
        IDLE(R.color.cell_idle), SELECTED(R.color.lango_selected), DISABLED(R.color.lango_card), CORRECT(R.color.cell_correct), ERROR(R.color.cell_error)
    }

    var state = TileState.IDLE
        /**
         * Only setState changes it, so the state and the look stay in step.
         */
        private set

    var word: String = ""
        set(value) {
            field = value
            text = value
        }

    init {
        gravity = Gravity.CENTER
        setPadding(dp(12), dp(8), dp(12), dp(8))
        setTextColor(ContextCompat.getColor(context, R.color.cell_text))
        setBackgroundResource(R.drawable.bg_cell)
        setState(TileState.IDLE)
    }

    fun setState(state: TileState) {
        this.state = state
        isEnabled = state != TileState.DISABLED
        alpha = if (state == TileState.DISABLED) 0.5f else 1f
        backgroundTintList = ContextCompat.getColorStateList(context, state.color)
    }
}
