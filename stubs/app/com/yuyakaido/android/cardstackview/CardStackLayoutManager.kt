// Stand-in for CardStackView (com.yuyakaido.android.cardstackview), which no registry here serves: a RecyclerView
// layout manager that stacks the cards, the top one swiped away by dragging it, with the settings and listener
// that the app calls. Written from its callers.
package com.yuyakaido.android.cardstackview

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Interpolator
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.pow

enum class StackFrom { None, Top, Bottom }

enum class Direction {
    Left, Right, Top, Bottom;

    companion object {
        val FREEDOM = values().toList()
        val HORIZONTAL = listOf(Left, Right)
    }
}

/**
 * Only these two of CardStackView's swipe methods exist here; Automatic and AutomaticAndManual are
 * absent.
 */
enum class SwipeableMethod { Manual, None }

/**
 * Only onCardAppeared, onCardDisappeared and onCardSwiped are ever called here; CardStackView also
 * reports drag ratios, cancels and rewinds.
 */
interface CardStackListener {
    fun onCardDragging(direction: Direction, ratio: Float) = Unit
    fun onCardSwiped(direction: Direction) = Unit
    fun onCardRewound() = Unit
    fun onCardCanceled() = Unit
    fun onCardAppeared(view: View, position: Int) = Unit
    fun onCardDisappeared(view: View, position: Int) = Unit
}

/** How a card leaves (swipe) or comes back (rewind) when the app moves it; kept for the app's calls. */
abstract class AnimationSettingBuilder<T>(private val create: (Direction, Int, Interpolator) -> T) {
    private var direction = Direction.Right
    private var duration = 200
    private var interpolator: Interpolator = AccelerateInterpolator()
    fun setDirection(direction: Direction) = apply { this.direction = direction }
    fun setDuration(duration: Int) = apply { this.duration = duration }
    fun setInterpolator(interpolator: Interpolator) = apply { this.interpolator = interpolator }
    fun build() = create(direction, duration, interpolator)
}

class SwipeAnimationSetting(val direction: Direction, val duration: Int, val interpolator: Interpolator) {
    class Builder : AnimationSettingBuilder<SwipeAnimationSetting>(::SwipeAnimationSetting)
}

class RewindAnimationSetting(val direction: Direction, val duration: Int, val interpolator: Interpolator) {
    class Builder : AnimationSettingBuilder<RewindAnimationSetting>(::RewindAnimationSetting)
}

/** The settings the app reads back. */
class CardStackSetting(val visibleCount: Int)

class CardStackLayoutManager(context: Context?, private val listener: CardStackListener) : RecyclerView.LayoutManager() {
    var topPosition = 0
        private set
    private var appeared = -1
    private var stackFrom = StackFrom.None
    private var visibleCount = 3
    private var maxDegree = 20f
    private var translationInterval = 8f
    private var scaleInterval = 0.95f
    private var directions = Direction.FREEDOM
    private var swipeableMethod = SwipeableMethod.Manual
    private var canScrollVertical = true
    private var swipeThreshold = 0.25f
    private var swipeAnimationSetting: SwipeAnimationSetting? = null
    private var rewindAnimationSetting: RewindAnimationSetting? = null
    val cardStackSetting get() = CardStackSetting(visibleCount)

    fun setStackFrom(stackFrom: StackFrom) { this.stackFrom = stackFrom }
    fun setVisibleCount(count: Int) { visibleCount = count }
    fun setMaxDegree(degree: Float) { maxDegree = degree }
    fun setTranslationInterval(interval: Float) { translationInterval = interval }
    fun setScaleInterval(interval: Float) { scaleInterval = interval }
    fun setDirections(directions: List<Direction>) { this.directions = directions }
    fun setSwipeableMethod(method: SwipeableMethod) { swipeableMethod = method }
    /**
     * Stored and never read: the drag here moves the card only sideways, where CardStackView can
     * move it vertically too.
     */
    fun setCanScrollVertical(canScroll: Boolean) { canScrollVertical = canScroll }
    /** How far (a share of the card's width) a card is dragged before it is swiped away. */
    fun setSwipeThreshold(threshold: Float) { swipeThreshold = threshold }
    /**
     * Both animation settings are kept but never read here; CardStackView uses them for
     * programmatic swipes and rewinds.
     */
    fun setSwipeAnimationSetting(setting: SwipeAnimationSetting) { swipeAnimationSetting = setting }
    fun setRewindAnimationSetting(setting: RewindAnimationSetting) { rewindAnimationSetting = setting }

    override fun generateDefaultLayoutParams() = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)

    /** The top card and the ones under it, smaller and shifted the further down they lie. */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        if (state.itemCount == 0 || topPosition >= state.itemCount) return
        val shift = when (stackFrom) { StackFrom.Top -> -1; StackFrom.Bottom -> 1; StackFrom.None -> 0 }
        for (position in min(topPosition + visibleCount, state.itemCount) - 1 downTo topPosition) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            layoutDecorated(view, paddingLeft, paddingTop, width - paddingRight, height - paddingBottom)
            val depth = position - topPosition
            view.scaleX = scaleInterval.pow(depth)
            view.scaleY = scaleInterval.pow(depth)
            view.translationX = 0f
            view.rotation = 0f
            view.translationY = shift * depth * translationInterval * view.resources.displayMetrics.density
            view.setOnTouchListener(if (depth == 0 && swipeableMethod == SwipeableMethod.Manual) SwipeTouch() else null)
        }
        if (appeared != topPosition) {
            appeared = topPosition
            findViewByPosition(topPosition)?.let { listener.onCardAppeared(it, topPosition) }
        }
    }

    /** Drags the top card; let go far enough to one side, it is swiped away and the next one comes up. */
    private inner class SwipeTouch : View.OnTouchListener {
        private var downX = 0f
        private var downY = 0f

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            val dx = event.rawX - downX
            val dy = event.rawY - downY
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> { downX = event.rawX; downY = event.rawY; return false }
                MotionEvent.ACTION_MOVE -> {
                    view.translationX = dx
                    view.rotation = maxDegree * dx / view.width.coerceAtLeast(1)
                    return abs(dx) > 0 || abs(dy) > 0
                }
                MotionEvent.ACTION_UP -> {
                    val direction = if (abs(dx) >= abs(dy)) (if (dx > 0) Direction.Right else Direction.Left) else (if (dy > 0) Direction.Bottom else Direction.Top)
                    if (maxOf(abs(dx), abs(dy)) < view.width * swipeThreshold || direction !in directions) {
                        view.translationX = 0f
                        view.rotation = 0f
                        return abs(dx) > 0 || abs(dy) > 0
                    }
                    listener.onCardDisappeared(view, topPosition)
                    // There is no fly-off animation: the relayout drops the card at once, while
                    // CardStackView animates it out before reporting the swipe.
                    topPosition++
                    listener.onCardSwiped(direction)
                    requestLayout()
                    return true
                }
            }
            return false
        }
    }
}
