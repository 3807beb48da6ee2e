/*
 * Holds the reader's two popup views and the helpers that place and animate them. The positioner
 * is a Runnable that reads the popup's measured height, so it is meant to run after layout. The
 * update listeners copy an animator's named x and y values onto the card and onto the tongue.
 */
package reader.ui.popup

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.domain.model.Sentence
import app.domain.model.VocabularyWord
import learn.english.lango.databinding.ViewSentencePopupBinding
import learn.english.lango.databinding.ViewWordPopupBinding

/** The reader's word popup over the text: the word, its translations, its status buttons, and a tongue at the word. */
class WordPopupView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    val binding = ViewWordPopupBinding.inflate(LayoutInflater.from(context), this, true)
    var word: VocabularyWord? = null
    var rect: RectF? = null
    var listener: Listener? = null

    /** Told how far up the popup would have stood outside the view, so the text can move down by as much. */
    fun interface Listener {
        fun onPositionAdjusted(verticalOffset: Int)
    }

    fun hide() {
        // INVISIBLE, not GONE, keeps the popup laid out, so its size is still known for the next
        // placement.
        visibility = View.INVISIBLE
    }
}

/** The reader's sentence popup: the sentence and its translation. */
class SentencePopupView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    val binding = ViewSentencePopupBinding.inflate(LayoutInflater.from(context), this, true)
    var sentence: Sentence? = null
    var targetText: String? = null
}

/** Shows the sentence popup below its sentence, or above it where there is no room below. */
class SentencePopupPositioner(private val popup: SentencePopupView, private val rect: RectF, private val repositionNeeded: Boolean) : Runnable {
    /**
     * Without repositionNeeded, the popup keeps its current y and is only made visible.
     */
    override fun run() {
        if (repositionNeeded) {
            val parentHeight = (popup.parent as View).height
            // Example with parent height 1000, popup height 300 and rect bottom 800. 800 + 300 =
            // 1100 exceeds 1000, so the popup goes above the sentence. A rect top of 760 gives y =
            // 460, and a top of 200 gives -100, which is raised to 0.
            popup.y = if (rect.bottom + popup.height <= parentHeight) rect.bottom else (rect.top - popup.height).coerceAtLeast(0f)
        }
        popup.visibility = View.VISIBLE
    }
}

/** Moves the word popup's card as its animation runs. */
class WordPopupUpdateListener(private val binding: ViewWordPopupBinding) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must carry float values named x and y, or these casts fail.
        binding.popupLayout.x = animation.getAnimatedValue("x") as Float
        binding.popupLayout.y = animation.getAnimatedValue("y") as Float
    }
}

/** Moves the word popup's tongue as its animation runs. */
class TongueUpdateListener(private val binding: ViewWordPopupBinding) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        binding.ivTongue.x = animation.getAnimatedValue("x") as Float
        binding.ivTongue.y = animation.getAnimatedValue("y") as Float
    }
}
