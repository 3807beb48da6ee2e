/*
 * Feeds a RecyclerView an endless run of phrase cards. The item count is made as large as an Int
 * allows, and each position is mapped back onto the phrase list by remainder, so the same phrases
 * repeat as the user scrolls. setPhrases swaps the whole list and rebinds every card.
 */
package learn.english.lango.presentation.courses.lesson.phrasereview

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import learn.english.lango.R
import learn.english.lango.databinding.ItemPhraseCardBinding
import learn.english.lango.domain.model.courses.exercises.PhraseReviewState
import learn.english.lango.utils.extensions.inflate

/** The phrases on cards, round after round without end; a tap on a card reports its phrase. */
class PhraseCardAdapter : RecyclerView.Adapter<PhraseCardAdapter.CardViewHolder>() {
    var onPhraseClick: ((PhraseReviewState.Phrase) -> Unit)? = null
    private var phrases = emptyList<PhraseReviewState.Phrase>()

    class CardViewHolder(val binding: ItemPhraseCardBinding) : RecyclerView.ViewHolder(binding.root)

    fun setPhrases(phrases: List<PhraseReviewState.Phrase>) {
        this.phrases = phrases
        notifyDataSetChanged()
    }

    /**
     * Wraps the position round the list: with 3 phrases, position 7 gives 7 % 3 = 1, the second
     * phrase. With no phrases this would divide by zero, which getItemCount avoids by reporting no
     * items.
     */
    fun getPhrase(position: Int) = phrases[position % phrases.size]

    override fun getItemCount() = if (phrases.isEmpty()) 0 else Int.MAX_VALUE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CardViewHolder(ItemPhraseCardBinding.bind(parent.inflate(R.layout.item_phrase_card)))

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val phrase = getPhrase(position)
        holder.binding.tvPhrase.text = phrase.id
        holder.binding.root.setOnClickListener { onPhraseClick?.invoke(phrase) }
    }
}
