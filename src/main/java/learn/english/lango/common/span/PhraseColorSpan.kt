/*
 * A character style that sets its range's text and background colours each time it is drawn.
 */
package learn.english.lango.common.span

import android.text.Layout
import android.text.TextPaint
import android.text.style.CharacterStyle

/** The part of a phrase being read aloud, drawn on the highlight colour. */
class PhraseColorSpan(
    backgroundColor: Int,
    private val textColor: Int,
    private val highlightColor: Int,
    paddingTop: Int,
    layout: Layout
) : CharacterStyle() {
    override fun updateDrawState(paint: TextPaint) {
        paint.color = textColor
        paint.bgColor = highlightColor
    }
}
