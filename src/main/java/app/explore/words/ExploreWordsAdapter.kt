/*
 * Shows vocabulary items as flip cards in a list that repeats endlessly once it holds more than
 * one word. Each bind resets a card to its word side. Card taps go to WordClickListener and audio
 * taps to ButtonClickFunction, and both push WordEvents into the shared actions channel for a
 * collector to read. Speech state reaches the adapter through onState and is passed to each view
 * holder's listener, which enables the word audio button only while speech is stopped.
 */
package app.explore.words

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import kotlinx.coroutines.channels.Channel
import learn.english.lango.databinding.ItemExploreWordsBinding
import app.explore.words.model.WordEvent
import learn.english.lango.domain.model.vocabulary.VocabularyItem
import learn.english.lango.utils.SpeechManager

class ExploreWordsAdapter : ListAdapter<VocabularyItem, ExploreWordsAdapter.WordViewHolder>(DIFF_CALLBACK),
    SpeechManager.SpeechListener {

    /**
     * Filled by WordViewHolder's init, one listener per holder created; onState calls each of them
     * in turn.
     */
    val stateListeners = mutableListOf<(SpeechManager.SpeechState) -> Unit>()

    /**
     * Unlimited capacity lets click handlers send events with trySend and never wait, while events
     * stay buffered until a reader takes them.
     */
    val actions = Channel<WordEvent>(Channel.UNLIMITED)

    // With more than one word the list wraps around endlessly
    override fun getItemCount(): Int {
        // With 3 words the list reports Integer.MAX_VALUE positions, and getVocabularyItem maps
        // each position back to an item. With 0 or 1 word the real count is used, so a single word
        // does not repeat.
        return if (currentList.size <= 1) super.getItemCount() else Integer.MAX_VALUE
    }

    override fun onState(state: SpeechManager.SpeechState) = stateListeners.forEach { it.invoke(state) }

    override fun onBindViewHolder(holder: WordViewHolder, position: Int) {
        val item = getVocabularyItem(position)
        // Recycled holders may still show the translation side from an earlier flip, so every bind
        // shows the word group and hides the translation group.
        with(holder.binding) {
            with(groupTarget) {
                isVisible = true
            }
            groupTranslation.isVisible = false
            tvTargetWord.text = item.word
            tvWordTranslation.text = item.translation(holder.itemView.context)

            holder.itemView.setOnClickListener(WordClickListener(this, holder, item))

            val playClick = ButtonClickFunction(holder, item)
            ivAudio.setOnClickListener(FunctionClickListener(playClick))
            ivTranslationAudio.setOnClickListener(FunctionClickListener(playClick))

            with(ivWordImage) {
                // The image shows only when the item flags one and also has a URL, which keeps the
                // !! below from failing.
                isVisible = item.hasImage && item.image != null
                if (isVisible) {
                    loadImage(item.image!!)
                }
            }
        }
    }

    private fun AppCompatImageView.loadImage(url: String) {
        Glide.with(this).load(url).centerCrop().into(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = WordViewHolder(
        ItemExploreWordsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    )

    /**
     * Position 7 with 3 items reads item 1, because the endless position is taken modulo the real
     * list size.
     */
    fun getVocabularyItem(position: Int): VocabularyItem = getItem(position % currentList.size)

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<VocabularyItem>() {
            override fun areItemsTheSame(oldItem: VocabularyItem, newItem: VocabularyItem): Boolean {
                // Items count as the same when their hash codes match, and areContentsTheSame then
                // compares them with equals.
                return oldItem.hashCode() == newItem.hashCode()
            }

            override fun areContentsTheSame(oldItem: VocabularyItem, newItem: VocabularyItem): Boolean {
                return oldItem == newItem
            }
        }
    }

    inner class WordViewHolder(val binding: ItemExploreWordsBinding) :
        RecyclerView.ViewHolder(binding.root) {

        var isAnimating = false

        val adapter
            get() = this@ExploreWordsAdapter

        init {
            // Camera distance is scaled by screen density so the rotationY flip keeps a similar
            // perspective on different screens.
            itemView.cameraDistance = 8000 * itemView.resources.displayMetrics.density
            stateListeners.add { state ->
                binding.ivAudio.isEnabled = state == SpeechManager.SpeechState.Stopped
            }
        }
    }

}
