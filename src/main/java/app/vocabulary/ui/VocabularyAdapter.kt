/*
 * Lists vocabulary items and reports taps as VocabularyAction values on an unbounded channel that
 * some collector must read. Rows are diffed with DIFF_CALLBACK. Each bind sets the capitalised
 * word, both click handlers, and the learned or learning indicator from the item's status.
 */
package app.vocabulary.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import learn.english.lango.databinding.ItemVocabularyAdapterBinding
import learn.english.lango.domain.model.vocabulary.VocabularyStatus as WordStatus
import app.vocabulary.action.VocabularyAction
import kotlinx.coroutines.channels.Channel
import learn.english.lango.domain.model.vocabulary.VocabularyItem

class VocabularyAdapter : ListAdapter<VocabularyItem, VocabularyAdapter.VocabularyViewHolder>(DIFF_CALLBACK) {

    /**
     * With unlimited capacity, trySend never fails for lack of room, so click handlers neither
     * suspend nor drop events while the channel is open.
     */
    val actions = Channel<VocabularyAction>(Channel.UNLIMITED)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VocabularyViewHolder {
        val binding = ItemVocabularyAdapterBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )

        return VocabularyViewHolder(binding)
    }

    override fun onBindViewHolder(holder: VocabularyViewHolder, position: Int) {
        val item = getItem(position)

        with(holder.binding) {
            tvWord.text = item.text.replaceFirstChar { it.uppercase() }

            // Both listeners capture the item bound now and are replaced on every bind, so a
            // reused row never reports the item it showed before.
            root.setOnClickListener { actions.trySend(VocabularyAction.ClickItem(item)) }
            ivOptions.setOnClickListener { actions.trySend(VocabularyAction.ClickOptions(item)) }

            // A LEARNED word shows the check mark and a LEARNING word shows the box indicator with
            // its box number; any other status hides both.
            ivChecked.isVisible = item.status == WordStatus.LEARNED
            boxIndicator.isVisible = item.status == WordStatus.LEARNING
            boxIndicator.boxNum = item.boxNum
        }
    }

    inner class VocabularyViewHolder(val binding: ItemVocabularyAdapterBinding) : RecyclerView.ViewHolder(binding.root)

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<VocabularyItem>() {
            override fun areItemsTheSame(oldItem: VocabularyItem, newItem: VocabularyItem): Boolean {
                // Identity rests on hashCode. An edit that changes the hash therefore makes
                // DiffUtil report a removal plus an insertion, not a content change.
                return oldItem.hashCode() == newItem.hashCode()
            }

            override fun areContentsTheSame(oldItem: VocabularyItem, newItem: VocabularyItem): Boolean {
                return oldItem == newItem
            }
        }
    }
}
