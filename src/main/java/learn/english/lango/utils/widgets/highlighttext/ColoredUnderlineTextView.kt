/*
 * Draws thick, semi-transparent underlines under chosen character ranges of a text view, behind
 * the glyphs. Setting highlightCoordinates, color, alpha or height updates one shared Paint and
 * redraws once construction has finished. onDraw then moves the canvas into the text area and, for
 * each range, asks the Layout for line numbers and x positions. A range on one line gets a single
 * stroke, and a range across lines gets one stroke per line; each stroke's y comes from the line
 * bottom minus any extra line spacing.
 */
package learn.english.lango.utils.widgets.highlighttext

import android.animation.Animator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.withTranslation

import learn.english.lango.utils.extensions.createPaint


import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates

import learn.english.lango.R

import learn.english.lango.utils.extensions.dpToPx

/** TextView that supports underlining text using custom color, opacity and height. */
class ColoredUnderlineTextView : AppCompatTextView {
    companion object {
        val defaultUnderlineHeight = 8f.dpToPx()
    }

    private var animator: Animator? = null

    /**
     * Each entry's start and end are character offsets into the text, and replacing the list
     * triggers a redraw.
     */
    var highlightCoordinates: List<HighlightCoordinates> by Delegates.observable(emptyList()) { _, _, _ ->
        if (initialized) invalidate()
    }

    var underlineColor: Int by Delegates.observable(0) { _, _, newValue ->
        underlinePaint.color = newValue
        // Setting a color also replaces the paint's alpha with the color's own, so the separate
        // opacity is applied again afterwards.
        underlinePaint.alpha = (underlineAlpha * 255).toInt()
        if (initialized) invalidate()
    }

    var underlineAlpha: Float by Delegates.observable(0.6f) { _, _, newValue ->
        underlinePaint.alpha = (newValue * 255).toInt()
        if (initialized) invalidate()
    }

    var underlineHeight: Float by Delegates.observable(defaultUnderlineHeight) { _, _, newValue ->
        underlinePaint.strokeWidth = newValue
        // The stroke is centred on its y, so the offset moves it down by half its thickness plus
        // 1dp, which keeps its top edge 1dp under the line; the 8dp default gives 5dp.
        underlineOffset = newValue / 2F + 1f.dpToPx()
        if (initialized) invalidate()
    }

    private var underlineOffset: Float = underlineHeight / 2F + 1f.dpToPx()

    private val underlinePaint =
        createPaint(true).apply {
            style = Paint.Style.STROKE
            strokeWidth = underlineHeight
            color = underlineColor
            alpha = (underlineAlpha * 255).toInt()
        }

    /**
     * Stays false while the constructor applies the XML attributes, so those setters update the
     * paint without calling invalidate during construction.
     */
    private var initialized = false

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs, android.R.attr.textViewStyle) {
        context.obtainStyledAttributes(attrs, R.styleable.ColoredUnderlineTextView).apply {
            underlineColor = getColor(1, 0)
            underlineAlpha = getFloat(0, 0.6f)
            underlineHeight = getDimension(2, defaultUnderlineHeight)
            recycle()
        }

        initialized = true
    }

    /** Underlines specific parts of the text in the text view. */
    private fun drawUnderlines(canvas: Canvas) {
        highlightCoordinates.forEach lit@{ highlightCoordinate ->
            val startCharOffset = highlightCoordinate.start
            val endCharOffset = highlightCoordinate.end

            // Any exception for one range is printed, and the loop goes on with the next range.
            try {
                val startLineNumber = layout.getLineForOffset(startCharOffset)
                val endLineNumber = layout.getLineForOffset(endCharOffset)

                // Calculate underline start and end x-coordinates based on the paragraph direction
                val lineStartX = layout.getPrimaryHorizontal(startCharOffset) +
                        (layout.getParagraphDirection(startLineNumber) * -1)
                // getParagraphDirection is 1 for left-to-right and -1 for right-to-left, so the
                // start moves one pixel back and the end one pixel forward in reading order; in
                // left-to-right text, x 40 and 90 become 39 and 91.
                val lineEndX = layout.getPrimaryHorizontal(endCharOffset) +
                        layout.getParagraphDirection(endLineNumber)

                if (startLineNumber == endLineNumber) {
                    // Handle underline for a single line
                    val lineY = getLineUnderlineY(layout, startLineNumber) + underlineOffset
                    // min and max order the ends so that right-to-left text, where the start x
                    // lies to the right, still draws correctly.
                    val xStart = min(lineStartX.toInt(), lineEndX.toInt())
                    val xEnd = max(lineStartX.toInt(), lineEndX.toInt())
                    canvas.drawLine(xStart.toFloat(), lineY, xEnd.toFloat(), lineY, underlinePaint)
                } else {
                    // Handle underline for multiple lines
                    drawMultiLineUnderline(canvas, startLineNumber, endLineNumber, lineStartX.toInt(), lineEndX.toInt())
                    return@lit
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /** Draws an underline for text spanning multiple lines. */
    private fun drawMultiLineUnderline(canvas: Canvas, startLineNumber: Int, endLineNumber: Int, lineStartX: Int, lineEndX: Int) {
        // Underline for the first line
        val paragraphDirection = layout.getParagraphDirection(startLineNumber)
        // The first line runs from the start offset to the line's trailing edge, which is its
        // right side for left-to-right text and its left side when the direction is -1.
        val startLineRightCoordinate = if (paragraphDirection == -1) layout.getLineLeft(startLineNumber) else layout.getLineRight(startLineNumber)
        val yLineStart = getLineUnderlineY(layout, startLineNumber)

        // Start the underline from the specified start character offset
        canvas.drawLine(lineStartX.toFloat(), yLineStart + underlineOffset, startLineRightCoordinate, yLineStart + underlineOffset, underlinePaint)

        // Draw complete underlines for intermediate lines
        for (lineNumber in (startLineNumber + 1) until endLineNumber) {
            val yLineIntermediate = getLineUnderlineY(layout, lineNumber)
            canvas.drawLine(
                layout.getLineLeft(lineNumber),
                yLineIntermediate + underlineOffset,
                layout.getLineRight(lineNumber),
                yLineIntermediate + underlineOffset,
                underlinePaint
            )
        }

        // Underline for the last line
        val endLineLeftCoordinate = if (paragraphDirection == -1) layout.getLineRight(endLineNumber) else layout.getLineLeft(endLineNumber)
        // The last line reuses the first line's direction and runs from its leading edge to the
        // end offset.
        val yLineEnd = getLineUnderlineY(layout, endLineNumber)

        // End the underline at the specified end character offset
        canvas.drawLine(endLineLeftCoordinate, yLineEnd + underlineOffset, lineEndX.toFloat(), yLineEnd + underlineOffset, underlinePaint)
    }

    /** Returns the y-coordinate for the underline of the given line number. */
    private fun getLineUnderlineY(layout: Layout, lineNumber: Int): Int {
        val baselineY = layout.getLineBottom(lineNumber)

        val isLastLine = lineNumber == layout.lineCount - 1
        var lineSpacingExtra = layout.spacingAdd
        val lineSpacingMultiplier = layout.spacingMultiplier
        // compensate for Layout lining up text to the bottom
        if (lineSpacingExtra != 0F || lineSpacingMultiplier != 1F) {
            if (!isLastLine) {
                if (lineSpacingMultiplier != 1f) {
                    // With a multiplier, the extra space is derived from the line height: a 60px
                    // line at 1.5 with no added spacing gives 60 - 60 / 1.5 = 20, so the underline
                    // sits 20px above the bottom.
                    val lineHeight = layout.getLineTop(lineNumber + 1) - layout.getLineTop(lineNumber)
                    lineSpacingExtra = lineHeight - (lineHeight - lineSpacingExtra) / lineSpacingMultiplier
                }
                return (baselineY - lineSpacingExtra).toInt()
            }
        }

        // The last line gets no spacing adjustment; only the layout's bottom padding is removed
        // from its bottom.
        if (lineNumber == layout.lineCount - 1) {
            return baselineY - layout.bottomPadding
        }
        return baselineY
    }

    override fun onDraw(canvas: Canvas) {
        if (highlightCoordinates.isNotEmpty() && layout != null) {
            // Layout coordinates are relative to the text area, so the canvas is moved by the
            // padding plus any compound drawables.
            val x = totalPaddingLeft.toFloat()
            val y = totalPaddingTop.toFloat()

            canvas.withTranslation(x, y) { drawUnderlines(this) }
        }

        // Drawing the underlines before super.onDraw places them under the glyphs.
        super.onDraw(canvas)
    }
}
