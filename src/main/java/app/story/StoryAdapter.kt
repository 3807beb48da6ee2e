/*
 * Shows a story as a list of dialogue rows, using one of two row layouts for each item and binding
 * its speech highlight, typing state and selection. Both holders share a base holder whose bind
 * runs bindSpeech, then bindClicks (skipped while typing), then bindVisibility, while each
 * subclass supplies its views, colors and listeners. Partial updates from StoryDiffCallback arrive
 * as a list of flags and re-run only the matching bind step. Recycling clears click listeners and
 * the avatar load.
 */
package app.story

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Spannable
import android.text.StaticLayout
import android.transition.AutoTransition
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.transition.TransitionSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.core.graphics.ColorUtils
import androidx.core.text.toSpannable
import androidx.core.view.doOnLayout
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import learn.english.lango.databinding.ItemStoryLineBinding
import learn.english.lango.databinding.ItemStoryLineQuizBinding
import learn.english.lango.common.span.PhraseColorSpan
import learn.english.lango.presentation.courses.lesson.story.model.StoryItem
import com.bumptech.glide.Glide
import learn.english.lango.R
import learn.english.lango.utils.ThemeUtils
import learn.english.lango.utils.extensions.addTargets
import learn.english.lango.utils.extensions.dp
import learn.english.lango.utils.extensions.horizontalPadding
import learn.english.lango.utils.extensions.inflate

/**
 * Rows are diffed by StoryDiffCallback, and every click from either holder type goes to listener.
 */
class StoryAdapter(private val listener: StoryClickListener) : ListAdapter<StoryItem, StoryAdapter.StoryViewHolder>(StoryDiffCallback()) {
    interface StoryClickListener {
        fun onSpeakClick(item: StoryItem)
        /**
         * Holders pass the phrase TextView here, not the bubble view that was tapped.
         */
        fun onBubbleClick(item: StoryItem, view: View)
    }

    /**
     * Row for non-quiz lines, with colors resolved once from the theme when the holder is created.
     */
    inner class StoryLineHolder(private val binding: ItemStoryLineBinding) : StoryViewHolder(binding.root) {
        override val phraseView: TextView
            get() = binding.storyPhrase
        override val activeColor: Int =
            ThemeUtils.resolveThemeColor(binding.root.context, R.attr.colorAccent)
        private val variantColor =
            ThemeUtils.resolveThemeColor(binding.root.context, R.attr.colorBackgroundFloatingVariant)
        /**
         * Getters over values resolved at construction, so each span build reads the same color.
         */
        override val inactiveColor: Int get() = variantColor
        override val backgroundColor: Int =
            ThemeUtils.resolveThemeColor(binding.root.context, R.attr.colorBackgroundFloating)
        private val onSurfaceColor =
            ThemeUtils.resolveThemeColor(binding.root.context, R.attr.colorOnSurface)
        override val highlightColor: Int get() = onSurfaceColor
        /**
         * Read live from the view, so the span picks up whatever text color the phrase currently
         * has.
         */
        override val phraseTextColor: Int get() = binding.storyPhrase.currentTextColor
        override val bubblePaddingTop get() = binding.storyBubble.paddingTop

        override fun clearListeners() {
            binding.storyBubble.setOnClickListener(null)
            binding.btnSpeech.setOnClickListener(null)
        }

        override fun setPhraseTint(color: Int) {
            binding.storyPhrase.backgroundTintList = ColorStateList.valueOf(color)
        }

        override fun bindClicks(item: StoryItem) {
            binding.storyBubble.setOnClickListener { listener.onBubbleClick(item, binding.storyPhrase) }
            binding.btnSpeech.setOnClickListener { listener.onSpeakClick(item) }
        }

        /**
         * The transition starts before the visibility changes so it can capture the old state and
         * animate to the new one: while typing, the loading dots replace the phrase and speech
         * button.
         */
        override fun bindVisibility(item: StoryItem) {
            val isTyping = item.isTyping
            TransitionManager.beginDelayedTransition(binding.root, TransitionSet().apply {
                ordering = TransitionSet.ORDERING_TOGETHER

                addTransition(AutoTransition().addTargets(binding.storyBubble, binding.loadingDots, binding.btnSpeech, binding.storyPhrase))

                addTransition(ChangeBounds().addTarget(binding.ivUserImage))
            })
            binding.loadingDots.visibility = if (isTyping) View.VISIBLE else View.GONE
            binding.storyPhrase.visibility = if (isTyping) View.GONE else View.VISIBLE
            binding.btnSpeech.visibility = if (isTyping) View.GONE else View.VISIBLE
        }

        override fun bindSelection(item: StoryItem) {
            super.bindSelection(item)
            // Only this holder lifts the selected phrase, and the quiz holder changes just the
            // tint.
            binding.storyPhrase.elevation = if (item.isSelected) dp(4f) else 0f
        }

        override fun bindSpeech(item: StoryItem) {
            super.bindSpeech(item)
            // The speech button stays activated for as long as the item has a range being spoken.
            binding.btnSpeech.isActivated = item.speechRange != null
        }

        override fun bind(item: StoryItem) {
            super.bind(item)
            Glide.with(binding.ivUserImage).load(item.line.avatarUrl).into(binding.ivUserImage)
            binding.btnSpeech.isActivated = item.speechRange != null
        }

        override fun recycle() {
            super.recycle()
            // Clearing cancels any pending avatar load, so a reused view does not receive another
            // row's image.
            Glide.with(binding.ivUserImage).clear(binding.ivUserImage)
        }
    }

    /**
     * Row for quiz lines, with the same binding steps but colors taken from the primary-variant
     * theme attributes and no elevation on selection.
     */
    inner class StoryLineQuizHolder(private val binding: ItemStoryLineQuizBinding) : StoryViewHolder(binding.root) {
        override val phraseView: TextView
            get() = binding.storyPhrase
        override val activeColor: Int =
            ThemeUtils.resolveThemeColor(binding.root.context, R.attr.colorOnPrimaryVariant)
        /**
         * Inactive tint is the active color at alpha 0x99, which is 153 of 255 or about 60%
         * opaque.
         */
        override val inactiveColor: Int = ColorUtils.setAlphaComponent(activeColor, 0x99)
        override val backgroundColor: Int =
            ThemeUtils.resolveThemeColor(binding.root.context, R.attr.colorOnPrimaryVariant)
        override val highlightColor: Int =
            ThemeUtils.resolveThemeColor(binding.root.context, R.attr.colorPrimaryVariant)
        override val phraseTextColor: Int get() = binding.storyPhrase.currentTextColor
        override val bubblePaddingTop get() = binding.storyBubble.paddingTop


        override fun clearListeners() {
            binding.storyBubble.setOnClickListener(null)
            binding.btnSpeech.setOnClickListener(null)
        }

        override fun setPhraseTint(color: Int) {
            binding.storyPhrase.backgroundTintList = ColorStateList.valueOf(color)
        }

        override fun bindClicks(item: StoryItem) {
            binding.storyBubble.setOnClickListener { listener.onBubbleClick(item, binding.storyPhrase) }
            binding.btnSpeech.setOnClickListener { listener.onSpeakClick(item) }
        }

        override fun bindVisibility(item: StoryItem) {
            val isTyping = item.isTyping
            TransitionManager.beginDelayedTransition(binding.root, TransitionSet().apply {
                ordering = TransitionSet.ORDERING_TOGETHER

                addTransition(AutoTransition().addTargets(binding.storyBubble, binding.loadingDots, binding.btnSpeech, binding.storyPhrase))

                addTransition(ChangeBounds().addTarget(binding.ivUserImage))
            })
            binding.loadingDots.visibility = if (isTyping) View.VISIBLE else View.GONE
            binding.storyPhrase.visibility = if (isTyping) View.GONE else View.VISIBLE
            binding.btnSpeech.visibility = if (isTyping) View.GONE else View.VISIBLE
        }

        override fun bindSpeech(item: StoryItem) {
            super.bindSpeech(item)
            binding.btnSpeech.isActivated = item.speechRange != null
        }

        override fun bind(item: StoryItem) {
            super.bind(item)
            Glide.with(binding.ivUserImage).load(item.line.avatarUrl).into(binding.ivUserImage)
            binding.btnSpeech.isActivated = item.speechRange != null
        }

        override fun recycle() {
            super.recycle()
            Glide.with(binding.ivUserImage).clear(binding.ivUserImage)
        }
    }

    /**
     * Holds the binding steps shared by both row types, with subclasses providing the phrase view,
     * colors and click wiring.
     */
    abstract class StoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract val phraseView: TextView
        abstract val activeColor: Int
        abstract val inactiveColor: Int
        abstract val backgroundColor: Int
        abstract val highlightColor: Int
        abstract val phraseTextColor: Int
        abstract val bubblePaddingTop: Int

        /**
         * Line layout of the text last recorded in lastText, which PhraseColorSpan uses to place
         * the highlight.
         */
        private var layout: StaticLayout? = null

        /**
         * Subclasses must call super so click listeners are cleared before their own cleanup.
         */
        @CallSuper
        open fun recycle() {
            clearListeners()
        }

        abstract fun clearListeners()

        /**
         * Lays out the text at the phrase view's inner width, so it is only valid after measuring;
         * for example, a width of 300 px with 32 px of total horizontal padding wraps at 268 px.
         * Padding is excluded so line positions match the view's text area.
         */
        private fun build(text: String) = StaticLayout.Builder.obtain(
            text,
            0,
            text.length,
            phraseView.paint,
            phraseView.measuredWidth - phraseView.horizontalPadding
        ).setIncludePad(false)
            .build()

        abstract fun setPhraseTint(color: Int)

        open fun bindSelection(item: StoryItem) {
            // A selected phrase gets the active tint, and an unselected one has no tint.
            setPhraseTint(if (item.isSelected) activeColor else Color.TRANSPARENT)
        }

        private var lastText: String? = null

        /**
         * For new text, sets the plain text, waits for layout, builds the StaticLayout and then
         * applies the highlight; for the same text it applies at once with the cached layout. With
         * a range, the phrase gets the inactive tint and a PhraseColorSpan from range.first to
         * range.last; without one, plain text and no tint.
         */
        open fun bindSpeech(item: StoryItem) {
            val text = item.line.text
            val range = item.speechRange
            val applyText = {
                setPhraseTint(if (range != null) inactiveColor else Color.TRANSPARENT)
                val appliedText =
                    if (range != null) text.toSpannable().apply {
                        // layout is non-null here because applyText runs only after build, either
                        // inside doOnLayout or when the text matches lastText, which is set
                        // together with layout.
                        setSpan(
                            PhraseColorSpan(
                                backgroundColor, phraseTextColor, highlightColor, bubblePaddingTop, layout!!
                            ), range.first, range.last, Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        )
                    } else text
                phraseView.text = appliedText
            }
            // Comparing against lastText lets speech-range updates on the same line skip relayout
            // and reuse the cached layout.
            if (text != lastText) {
                phraseView.text = text
                // The span needs the measured layout of the new text, so wait for layout first
                phraseView.doOnLayout {
                    layout = build(text)
                    // Recorded with its layout, so a later call with the same text finds both.
                    lastText = text
                    applyText()
                }
            } else {
                applyText()
            }
        }

        abstract fun bindClicks(item: StoryItem)

        abstract fun bindVisibility(item: StoryItem)

        /**
         * Full bind, also used when a payload update has no flags.
         */
        open fun bind(item: StoryItem) {
            bindSpeech(item)
            // Typing rows get no new click listeners, the same rule as the TYPING payload.
            if (!item.isTyping) bindClicks(item)
            bindVisibility(item)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The layout resource id serves as the view type, so onCreateViewHolder can inflate it
        // directly.
        return if (getItem(position).line.isQuiz) R.layout.item_story_line_quiz
        else R.layout.item_story_line
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoryViewHolder {
        val view = parent.inflate(viewType)
        return when (viewType) {
            R.layout.item_story_line -> StoryLineHolder(ItemStoryLineBinding.bind(view))
            // Any other view type throws, since only these two layouts are returned by
            // getItemViewType.
            R.layout.item_story_line_quiz -> StoryLineQuizHolder(ItemStoryLineQuizBinding.bind(view))
            else -> throw IllegalArgumentException()
        }
    }

    override fun onBindViewHolder(holder: StoryViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Without payloads it does a full bind; otherwise it reads only the first payload as the list
     * of flags from StoryDiffCallback.
     */
    override fun onBindViewHolder(holder: StoryViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val item = getItem(position)
            // Each flag re-runs one step: speech range, typing (listeners plus visibility) or
            // selection.
            for (payload in payloads[0] as List<StoryPayload>) {
                when (payload) {
                    StoryPayload.SPEECH_RANGE -> {
                        holder.bindSpeech(item)
                    }
                    StoryPayload.TYPING -> {
                        // Keeps the same rule as bind: typing rows have no click listeners, and
                        // finished rows get them back.
                        if (item.isTyping) holder.clearListeners() else holder.bindClicks(item)

                        holder.bindVisibility(item)
                    }
                    StoryPayload.TEXT_SELECTION -> holder.bindSelection(item)
                }
            }
        }
    }

    /**
     * Hands cleanup to the holder so listeners and image loads don't outlive the row.
     */
    override fun onViewRecycled(holder: StoryViewHolder) {
        holder.recycle()
    }
}
