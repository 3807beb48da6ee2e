/*
 * An answer cell inflated from a layout, with colours and elevation taken from its State. setState
 * records the new state and stops any running transition. It then applies the state's values at
 * once, or animates them from the previous state's values over animDuration. Helper objects that
 * receive the cell do the clicks, shadow, tint, text colour and elevation.
 */
package learn.english.lango.utils.widgets

import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.ui.dialog.CellBackgroundTintSetter
import app.ui.dialog.CellElevationListener
import app.ui.dialog.CellShadowColorSetter
import app.ui.dialog.CellTextColorSetter
import app.ui.dialog.TextCellClickListener
import learn.english.lango.R
import learn.english.lango.databinding.ViewTextCellBinding

/**
 * ImageCellView and SelectableCell use this enum under this name.
 */
typealias CellState = TextCellView.State

/** An answer cell: a text on a card whose colours tell its state. Taps reach the listener while the cell is idle, or in every state when set so. */
class TextCellView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), SelectableCell {
    /**
     * Colours are resource ids, resolved through ContextCompat when used; elevation is in pixels,
     * as View.elevation takes it.
     */
    enum class State(val backgroundColor: Int, val textColor: Int, val elevation: Float) {
        IDLE(R.color.cell_idle, R.color.cell_text, 2f),
        SELECTED(R.color.lango_selected, R.color.cell_text, 4f),
        CORRECT(R.color.cell_correct, R.color.cell_text_on_state, 0f),
        ERROR(R.color.cell_error, R.color.cell_text_on_state, 0f)
    }

    val binding: ViewTextCellBinding
    val cellContainer get() = binding.viewBackground
    val textView get() = binding.title
    var clickEnabled = false
        private set
    var animatorSet: AnimatorSet? = null
        private set
    var listener: (() -> Unit)? = null
        /**
         * The JvmName keeps this setter apart from setListener below, whose JVM signature would
         * otherwise clash with it.
         */
        @JvmName("changeListener") set
    /**
     * Backs state, so setState can read the previous state before overwriting it.
     */
    private var current = State.IDLE
    override var state: State
        get() = current
        /**
         * Assigning state always animates, because setState's default for animated is true.
         */
        @JvmName("changeState") set(value) = setState(value)
    var animDuration = 250L
        /**
         * The JvmName keeps this setter apart from setAnimDuration below.
         */
        @JvmName("changeAnimDuration") set

    var text: CharSequence
        get() = binding.title.text
        set(value) {
            binding.title.text = value
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_text_cell, this)
        binding = ViewTextCellBinding.bind(this)
        setOnClickListener(TextCellClickListener(this))
        // animated=false, so a new cell shows its idle look at once instead of fading into it.
        setState(State.IDLE, animated = false)
    }

    fun setClickableInEachState(clickable: Boolean) {
        clickEnabled = clickable
    }

    fun setAnimDuration(duration: Long) {
        animDuration = duration
    }

    fun setListener(listener: () -> Unit) {
        this.listener = listener
    }

    fun setState(state: State, animated: Boolean = true) {
        val from = current
        current = state
        // Only an idle cell's container takes clicks.
        cellContainer.isClickable = state == State.IDLE
        // A cancelled transition stops halfway; the new one starts from the old state's resource
        // colours, not from where the cancelled one stopped.
        animatorSet?.cancel()
        val background = ContextCompat.getColor(context, state.backgroundColor)
        val text = ContextCompat.getColor(context, state.textColor)
        // The shadow jumps to the new colour even when animated; only tint, text colour and
        // elevation animate.
        CellShadowColorSetter(this)(background)
        if (!animated) {
            CellBackgroundTintSetter(this)(background)
            CellTextColorSetter(this)(text)
            binding.viewBackground.elevation = state.elevation
            return
        }
        // ArgbEvaluator blends each channel separately; the start is the old state's resource
        // colour and the end is the new colour, already resolved.
        fun colors(from: Int, to: Int, setter: (Int) -> Unit) = ValueAnimator.ofObject(ArgbEvaluator(), ContextCompat.getColor(context, from), to)
            .apply { addUpdateListener { setter(it.animatedValue as Int) } }
        animatorSet = AnimatorSet().apply {
            playTogether(
                colors(from.backgroundColor, background, CellBackgroundTintSetter(this@TextCellView)),
                colors(from.textColor, text, CellTextColorSetter(this@TextCellView)),
                ValueAnimator.ofFloat(from.elevation, state.elevation).apply { addUpdateListener(CellElevationListener(this@TextCellView)) }
            )
            // Read at each call, so a changed animDuration applies from the next transition.
            duration = animDuration
            start()
        }
    }
}
