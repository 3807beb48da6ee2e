/*
 * Shows boxNum as five squares, filled up to the number clamped to 0..5; for example, 3 gives
 * ■■■□□.
 */
package app.vocabulary.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** How far a word being learnt has come: its box, 1 to 5, shown as filled squares. */
class BoxIndicator(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    /**
     * Renames the generated setter so it does not clash on the JVM with the setBoxNum method
     * below.
     */
    @set:JvmName("assignBoxNum")
    var boxNum = 0
        set(value) {
            field = value
            text = "■".repeat(value.coerceIn(0, BOXES)) + "□".repeat(BOXES - value.coerceIn(0, BOXES))
        }

    fun setBoxNum(boxNum: Int) {
        this.boxNum = boxNum
    }

    private companion object {
        const val BOXES = 5
    }
}
