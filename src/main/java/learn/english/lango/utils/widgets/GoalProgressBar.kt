/*
 * Draws a circular goal ring behind a number label. The ring has a track circle, a progress arc
 * for 1–99 and a full ring at 100; above 100 it draws a full ring plus a short gradient arc whose
 * position follows the excess. Setting progress updates the sweep, the over-goal rotation and the
 * label, then redraws. updateGeometry runs from onMeasure and onSizeChanged and fixes the centre,
 * radius, arc bounds, gradient shader and cap angles, so onDraw only reads that shared state.
 */
package learn.english.lango.utils.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.withRotation
import learn.english.lango.databinding.LayoutGoalProgressBarBinding
import learn.english.lango.R
import p0.a.a.x.i
import kotlin.math.min

class GoalProgressBar(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    private val binding: LayoutGoalProgressBarBinding

    private var radius = 0f
    private var centerX = 0f
    private var centerY = 0f
    private var progressSweep = 0f
    private var capOffsetAngle = 0f
    private var capSweep = 0f
    private var rotationAngle = 0f
    private var arcBounds = RectF()

    var progressTextSize = 1f
    var percentTextSize = 1f
    var strokeWidth = defaultStrokeWidth
    var trackColor = Color.WHITE
    var progressColor = Color.CYAN
    var gradientEndColor = Color.YELLOW
    /**
     * Built from the default colours here, then rebuilt in init once the attribute colours are
     * known.
     */
    private var gradientColors = intArrayOf(progressColor, gradientEndColor)
    /**
     * Sweep-gradient stops are fractions of a full turn, so the blend finishes at 0.2 × 360 = 72°,
     * the same sweep as the over-goal arc.
     */
    private val gradientPositions = floatArrayOf(0f, 0.2f)

    var progress = 0
        set(value) {
            field = value
            // Only the remainder past each hundred sets the sweep: progress 150 gives 360 × 0.5 =
            // 180°, and rotationAngle = 198 + 180 = 378°. At exactly 100 the sweep is 0, and
            // onDraw draws a full circle instead. The label always shows the whole value.
            progressSweep = 360f * ((value % 100) / 100f)
            rotationAngle = PROGRESS_START_ANGLE + progressSweep
            binding.tvProgress.text = resources.getString(R.string.common_number, value)
            invalidate()
        }

    /**
     * The paints are built while strokeWidth and the colours still hold their defaults; init sets
     * them again after reading the attributes.
     */
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = this@GoalProgressBar.strokeWidth
        color = trackColor
        style = Paint.Style.STROKE
    }

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = this@GoalProgressBar.strokeWidth
        color = progressColor
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }

    private val gapPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = this@GoalProgressBar.strokeWidth
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        color = Color.DKGRAY
    }

    private val gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = this@GoalProgressBar.strokeWidth
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_goal_progress_bar, this)
        binding = LayoutGoalProgressBarBinding.bind(this)
        // A ViewGroup skips onDraw unless this flag is cleared.
        setWillNotDraw(false)
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        attrs?.let {
            context.obtainStyledAttributes(it, R.styleable.GoalProgressBar).apply {
                progressTextSize = getDimension(4, progressTextSize)
                percentTextSize = getDimension(0, percentTextSize)
                strokeWidth = getDimension(5, strokeWidth)

                trackColor = getColor(1, trackColor)
                progressColor = getColor(2, progressColor)
                gradientEndColor = getColor(3, gradientEndColor)
                recycle()
            }
        }
        binding.tvProgress.setTextSize(TypedValue.COMPLEX_UNIT_PX, progressTextSize)
        binding.tvPercent.setTextSize(TypedValue.COMPLEX_UNIT_PX, percentTextSize)

        trackPaint.strokeWidth = strokeWidth
        trackPaint.color = trackColor

        progressPaint.strokeWidth = strokeWidth
        progressPaint.color = progressColor

        gapPaint.strokeWidth = strokeWidth

        gradientPaint.strokeWidth = strokeWidth

        gradientColors = intArrayOf(progressColor, gradientEndColor)
        // The centre is still zero here, so updateGeometry replaces this shader once the size is
        // known.
        gradientPaint.shader = SweepGradient(centerX, centerY, gradientColors, gradientPositions)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawCircle(centerX, centerY, radius, trackPaint)

        // Progress of 0 or below matches no drawing branch, so only the track is drawn.
        when (progress) {
            in 1..99 -> {
                // Partial progress is drawn starting from the top of the circle
                canvas.withRotation(270f, centerX, centerY) {
                    // With the example geometry below and progress 25, the arc starts 2.39° past
                    // the top and sweeps 90 − 4.78 = 85.22°. With its round caps it then covers
                    // exactly 90°.
                    drawArc(
                        arcBounds,
                        capOffsetAngle,
                        progressSweep - capSweep,
                        false,
                        progressPaint
                    )
                }
            }
            100 -> canvas.drawCircle(centerX, centerY, radius, progressPaint)
            else -> {
                if (progress > 100) {
                    // Full circle plus a short gradient arc with a shadow-like gap arc behind it
                    canvas.drawCircle(centerX, centerY, radius, progressPaint)
                    canvas.withRotation(
                        rotationAngle - capSweep,
                        centerX,
                        centerY
                    ) {
                        // The gap arc is drawn first and 4° further round. The gradient arc drawn
                        // next overlaps it, so the gap shows only past the gradient arc's end.
                        withRotation(4f, centerX, centerY) {
                            drawArc(arcBounds, capOffsetAngle, 72f, false, gapPaint)
                        }
                        drawArc(arcBounds, capOffsetAngle, 72f, false, gradientPaint)
                    }
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        updateGeometry(measuredWidth, measuredHeight)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateGeometry(w, h)
    }

    private fun updateGeometry(w: Int, h: Int) {
        // A zero size would give a negative radius, so the last geometry is kept until both sides
        // are measured.
        if (w == 0 || h == 0) {
            return
        }

        val diameter = min(w, h)
        // A stroke is centred on its path, so insetting the radius by half the stroke width keeps
        // the ring inside the smaller side.
        val padding = strokeWidth / 2f

        radius = diameter / 2f - padding
        centerX = w / 2f
        centerY = h / 2f

        // The arcs' square is the circle's, centred in the view.
        arcBounds = RectF(
            centerX - radius, centerY - radius, centerX + radius, centerY + radius
        )

        gradientPaint.shader = SweepGradient(centerX, centerY, gradientColors, gradientPositions)

        val circumference = 2 * Math.PI * radius
        // A round cap reaches half a stroke width past each end of an arc. Converting that length
        // to degrees lets onDraw start the arc that much later and shorten it by both caps. For a
        // 200 × 200 view with an 8 px stroke: padding 4, radius 96, circumference ≈ 603.2, about
        // 0.597° per px, capOffsetAngle ≈ 2.39° and capSweep ≈ 4.78°.
        val degreePerPx = (360f / circumference).toFloat()
        capOffsetAngle = padding * degreePerPx
        capSweep = capOffsetAngle * 2f

        invalidate()
    }

    companion object {
        private const val PROGRESS_START_ANGLE = 198f
        private val defaultStrokeWidth = i.H(8f)
    }
}
