/*
 * Draws a text run with a bar under it. The bar uses a copy of the paint, so the text's own paint
 * is left untouched.
 */
package app.core.ui.spans

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan

/** Draws its text with a line of the colour under it; the line fades to the given alpha at its end when fade. */
class GradientTextSpan(
    private val color: Int,
    private val thickness: Float,
    private val alpha: Float,
    private val fade: Boolean
) : ReplacementSpan() {
    /**
     * The width is the measured text rounded down; the font metrics are left unchanged.
     */
    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?) =
        paint.measureText(text, start, end).toInt()

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        canvas.drawText(text, start, end, x, y.toFloat(), paint)
        val line = Paint(paint).apply {
            color = this@GradientTextSpan.color
            // alpha is a fraction of full opacity: 0.5 gives 127 of 255.
            alpha = (255 * this@GradientTextSpan.alpha).toInt()
            // With fade, the shader runs from the line's colour at the left edge to transparent at
            // the right edge.
            shader = if (fade) android.graphics.LinearGradient(x, 0f, x + getSize(paint, text, start, end, null), 0f,
                color, android.graphics.Color.TRANSPARENT, android.graphics.Shader.TileMode.CLAMP) else null
        }
        // The bar starts one thickness below the baseline and is one thickness tall: with
        // thickness 3, it runs from y+3 to y+6.
        canvas.drawRect(x, y + thickness, x + getSize(paint, text, start, end, null), y + 2 * thickness, line)
    }
}
