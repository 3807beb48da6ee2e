/*
 * Shows word-of-the-day cards in a list that wraps around endlessly, lets the user flip each card
 * between its English and translation sides, and sends flips, audio plays and status chip changes
 * as WordOfTheDayAction values on an unbounded channel. A tap turns the card edge-on;
 * AnimatingFlagSetter and FlipAnimationRunnable then set and clear the holder's animating flag and
 * swap the sides. Each holder's showingTranslation and animating fields carry flip state across
 * binds and are reset on recycling. Speech states reaching onState are passed to one listener per
 * holder, which enables the play button only while speech is Stopped.
 */
package app.vocabulary.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import learn.english.lango.databinding.ItemWordOfTheDayBinding
import learn.english.lango.domain.model.WordOfTheDay
import learn.english.lango.domain.model.vocabulary.VocabularyStatus as WordStatus
import app.vocabulary.action.WordOfTheDayAction
import kotlinx.coroutines.channels.Channel
import learn.english.lango.utils.extensions.currentLanguage
import learn.english.lango.utils.extensions.localized
import java.time.format.TextStyle
import com.google.android.material.chip.ChipGroup
import learn.english.lango.R
import learn.english.lango.domain.model.DailyWord
import learn.english.lango.utils.SpeechManager.SpeechListener
import learn.english.lango.utils.SpeechManager.SpeechState

class WordOfTheDayAdapter : ListAdapter<WordOfTheDay, WordOfTheDayAdapter.WordOfTheDayViewHolder>(DIFF_CALLBACK),
    SpeechListener {

    var recyclerView: RecyclerView? = null
    /**
     * Maps word id to status. It is read only in updateChips during a bind, so a new map appears
     * only after items are rebound.
     */
    var statuses: Map<Int, WordStatus> = mapOf()
    /**
     * Each holder adds one entry when it is created, and onState calls them all in order.
     */
    val speechListeners = mutableListOf<(SpeechState) -> Unit>()

    val actions = Channel<WordOfTheDayAction>(Channel.UNLIMITED)

    /**
     * With two or more words the count becomes Int.MAX_VALUE and getWordAt wraps positions; with
     * zero or one word the real size is used, so a single card does not repeat. For example, with
     * 3 words, position 7 shows word 7 % 3 = 1.
     */
    override fun getItemCount(): Int {
        // allow infinity scroll
        return if (currentList.size <= 1) super.getItemCount() else Int.MAX_VALUE
    }

    /**
     * Holds the attached RecyclerView while attached and null otherwise.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    override fun onState(state: SpeechState) {
        speechListeners.forEach { it.invoke(state) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WordOfTheDayViewHolder {
        val binding = ItemWordOfTheDayBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return WordOfTheDayViewHolder(binding)
    }

    override fun onBindViewHolder(holder: WordOfTheDayViewHolder, position: Int) {
        val item = getWordAt(position)

        with(holder.binding) {
            holder.item = item
            // Resetting the flag on bind keeps a reused holder from staying locked against taps.
            holder.animating = false

            // english
            tvWordEnglish.text = item.word.word.replaceFirstChar { it.uppercase() }
            // Only the first translation is shown; an empty list leaves the text null.
            tvWordTranslation.text = item.word.translation.firstOrNull()?.replaceFirstChar { it.uppercase() }
            // translation
            tvTranslationOriginal.text = item.word.word.replaceFirstChar { it.uppercase() }
            tvTranscript.text = item.word.transcription
            tvDescription.text = item.word.description?.localized("en")
            // The same description is shown once in English and once in the language returned by
            // the context's currentLanguage extension.
            tvDescriptionTranslation.text = item.word.description?.localized(holder.itemView.context.currentLanguage())
            // meta
            tvWodDate.text = item.date.dayOfWeek.getDisplayName(TextStyle.FULL, root.context.resources.configuration.locales[0])

            // The side comes from holder state, not from the item, so a flip stays in place while
            // the holder remains bound.
            groupEnglishSide.isVisible = !holder.showingTranslation
            groupTranslationSide.isVisible = holder.showingTranslation

            root.setOnClickListener {
                // The flip action is sent on every tap, even when a turn is running and no new
                // animation starts.
                actions.trySend(WordOfTheDayAction.FlipWord(item))
                // The card turns edge-on, then FlipAnimationRunnable swaps its sides and turns it flat.
                if (!holder.animating) {
                    // The start action sets animating before the first frame, which blocks further
                    // turns until FlipAnimationRunnable's end action clears it.
                    root.animate().rotationY(-90f).setDuration(250).withStartAction(AnimatingFlagSetter(holder))
                        .withEndAction(FlipAnimationRunnable(this, holder)).start()
                }
            }
            ivPlayWord.setOnClickListener { actions.trySend(WordOfTheDayAction.PlayAudio(item)) }

            // This runs after holder.item is assigned, because updateChips reads that field and
            // returns early when it is null.
            holder.updateChips()
        }
    }

    override fun onViewRecycled(holder: WordOfTheDayViewHolder) {
        // A recycled holder always starts on the English side for its next item.
        holder.showingTranslation = false
        holder.animating = false
    }

    fun getWordAt(position: Int): WordOfTheDay {
        // Modulo maps the endless position range back onto the real list; getItemCount returns 0
        // for an empty list, so no bind reaches this then.
        return getItem(position % currentList.size)
    }

    inner class WordOfTheDayViewHolder(val binding: ItemWordOfTheDayBinding) : RecyclerView.ViewHolder(binding.root) {
        var showingTranslation = false
        var animating = false
        var item: WordOfTheDay? = null

        init {
            // camera distance used by the flip rotation
            val density = itemView.resources.displayMetrics.density
            // Scaling by density keeps the flip's perspective alike across screens; for example,
            // density 2.0 gives 16000.
            itemView.cameraDistance = 8000 * density

            // Registered once per holder; the play button stays disabled in any state other than
            // Stopped.
            speechListeners.add {
                binding.ivPlayWord.isEnabled = it == SpeechState.Stopped
            }
        }

        fun updateChips() {
            val item = item ?: return
            val word = item.word
            val status = statuses[word.id]

            // Detaching the listener keeps these programmatic check changes from sending
            // ChangeWordStatus; it is reattached afterwards for the current word.
            binding.cgStatuses.setOnCheckedChangeListener(null)
            binding.chipKnow.isChecked = status == WordStatus.LEARNED
            binding.chipLearn.isChecked = status == WordStatus.LEARNING
            binding.cgStatuses.setOnCheckedChangeListener(WordChipListener(word))
        }

        inner class WordChipListener(private val word: DailyWord) : ChipGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: ChipGroup, checkedId: Int) {
                // Any other id, such as the one a ChipGroup reports when no chip is checked, maps
                // to DELETED.
                val status = when (checkedId) {
                    R.id.chipKnow -> WordStatus.LEARNED
                    R.id.chipLearn -> WordStatus.LEARNING
                    else -> WordStatus.DELETED
                }

                actions.trySend(WordOfTheDayAction.ChangeWordStatus(word, status))
            }
        }
    }

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<WordOfTheDay>() {
            override fun areItemsTheSame(oldItem: WordOfTheDay, newItem: WordOfTheDay): Boolean {
                return oldItem.id == newItem.id
            }

            // Rows match by WordOfTheDay id, but contents count as equal whenever the word id
            // matches, so changes to other fields, such as the date or translation, do not cause a
            // rebind.
            override fun areContentsTheSame(oldItem: WordOfTheDay, newItem: WordOfTheDay): Boolean {
                return oldItem.word.id == newItem.word.id
            }
        }
    }
}
