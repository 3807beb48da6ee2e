/*
 * A ReplacementSpan that paints a rounded band and then the text over it, keeping the text's
 * measured width.
 */
package design.kit.text.span

import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.text.style.ReplacementSpan

/**
 * A marker under the text: a rounded band of [color] over the lower [heightRatio] of the line, fading in from the
 * top when [fadeIn], with corners of [cornerRadius].
 */
class GradientTextSpan(private val color: Int, private val cornerRadius: Float, private val heightRatio: Float, private val fadeIn: Boolean) :
    ReplacementSpan() {
    /**
     * fm is left untouched, so the line height stays as the font sets it.
     */
    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?) =
        paint.measureText(text, start, end).toInt()

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        // The band rises heightRatio of the line from its bottom: top 0, bottom 40 and ratio 0.5
        // give a band from 20 to 40.
        val band = RectF(x, bottom - (bottom - top) * heightRatio, x + paint.measureText(text, start, end), bottom.toFloat())
        val marker = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = this@GradientTextSpan.color
            // Masking off the alpha makes the band transparent at its top, fading to the full
            // colour at its bottom.
            if (fadeIn) shader = LinearGradient(0f, band.top, 0f, band.bottom, color and 0x00FFFFFF, color, Shader.TileMode.CLAMP)
        }
        canvas.drawRoundRect(band, cornerRadius, cornerRadius, marker)
        canvas.drawText(text, start, end, x, y.toFloat(), paint)
    }
}
