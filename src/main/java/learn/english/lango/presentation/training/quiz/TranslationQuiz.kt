/*
 * Holds the parts of one translation-quiz question: its arguments packed into and read from a
 * Bundle, a listener that speaks the asked word, the adapter of answer cells, and a Runnable that
 * installs that adapter. TranslationQuizLayoutAction builds a fresh TranslationQuizAdapter, stores
 * it and its answers on the fragment, attaches it to the list and submits the answers. A tap on a
 * cell goes to onAnswer, which redraws the cells with their result states once and reports the
 * outcome to the fragment's view model. The adapter reads the question's direction and asked word
 * from the fragment when it binds and when it is tapped.
 */
package learn.english.lango.presentation.training.quiz

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import learn.english.lango.databinding.FragmentTranslationQuizBinding
import learn.english.lango.domain.model.TranslationQuizType
import learn.english.lango.domain.model.vocabulary.VocabularyItem
import learn.english.lango.presentation.training.quiz.items.TranslationQuizItem
import learn.english.lango.presentation.training.translation_quiz.TranslationQuizFragment
import learn.english.lango.utils.widgets.TextCellView

/** A quiz question: which way it goes, whether the word was answered wrong before, the word asked. */
class TranslationQuizArgs(val translationQuizType: TranslationQuizType, val failed: Boolean, val vocabularyItem: VocabularyItem) {
    /**
     * The keys must match those fromBundle reads; the type goes in as a Serializable enum and the
     * word as a Parcelable, the way fromBundle reads them back.
     */
    fun toBundle() = bundleOf("translationQuizType" to translationQuizType, "failed" to failed, "vocabularyItem" to vocabularyItem)

    companion object {
        // Throws if vocabularyItem is missing (the !!) or if translationQuizType is missing (null
        // cast to a non-null type); a missing failed flag reads as false.
        fun fromBundle(bundle: Bundle) = TranslationQuizArgs(
            bundle.getSerializable("translationQuizType") as TranslationQuizType, bundle.getBoolean("failed"), bundle.getParcelable("vocabularyItem")!!
        )
    }
}

/** Says the asked word again. */
class AudioClickListener(private val fragment: TranslationQuizFragment, private val items: List<VocabularyItem>) : View.OnClickListener {
    override fun onClick(view: View) {
        // Reads the word from the fragment at click time, so it always speaks the fragment's
        // current question.
        fragment.viewModel.speak(fragment.vocabularyItem.word, fragment.vocabularyItem.word)
    }
}

/** The answers: each a cell with the word (from its translation) or the translation (from the word); one tap answers. */
class TranslationQuizAdapter(
    private val fragment: TranslationQuizFragment
) : ListAdapter<TranslationQuizItem, TranslationQuizAdapter.CellHolder>(object : DiffUtil.ItemCallback<TranslationQuizItem>() {
    /**
     * Cells match by the word's id, so a changed state redraws the same cell instead of replacing
     * it.
     */
    override fun areItemsTheSame(oldItem: TranslationQuizItem, newItem: TranslationQuizItem) = oldItem.item.id == newItem.item.id
    override fun areContentsTheSame(oldItem: TranslationQuizItem, newItem: TranslationQuizItem) = oldItem == newItem
}) {
    class CellHolder(val cell: TextCellView) : RecyclerView.ViewHolder(cell)

    // Set on the first tap and never reset in this class; a fresh adapter from
    // TranslationQuizLayoutAction is what lets a new question be answered.
    private var answered = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CellHolder(TextCellView(parent.context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    })

    override fun onBindViewHolder(holder: CellHolder, position: Int) {
        val answer = getItem(position)
        // SOURCE_TO_TARGET shows the English word in each cell; any other direction shows the
        // translation for the cell's context.
        holder.cell.text = if (fragment.translationQuizType == TranslationQuizType.SOURCE_TO_TARGET) answer.item.word
                           else answer.item.translation(holder.cell.context)
        // The stored state is drawn without animation.
        holder.cell.setState(answer.state, animated = false)
        holder.cell.setListener { onAnswer(answer) }
    }

    /** The tapped answer shows right or wrong, a wrong one the right one too; the view model hears it once. */
    private fun onAnswer(answer: TranslationQuizItem) {
        // Every later tap, on any cell, is ignored.
        if (answered) return
        answered = true
        val asked = fragment.vocabularyItem
        // Right only when the tapped answer's word equals the asked word.
        val correct = answer.item == asked
        submitList(currentList.map {
            when {
                // The asked word's branch comes first. Example: asked "cat", tapped "dog" gives
                // cat CORRECT and dog ERROR; tapping "cat" itself gives CORRECT and no ERROR.
                it.item == asked -> it.copy(state = TextCellView.State.CORRECT)
                it == answer -> it.copy(state = TextCellView.State.ERROR)
                else -> it
            }
        })
        // Called once per adapter, after the new states are submitted.
        fragment.viewModel.answer(asked, correct)
    }
}

/** Once the list is laid out: its answers. */
class TranslationQuizLayoutAction(
    private val list: RecyclerView,
    private val binding: FragmentTranslationQuizBinding,
    private val fragment: TranslationQuizFragment,
    private val answers: List<TranslationQuizItem>
) : Runnable {
    override fun run() {
        // A new adapter for each run, so its answered flag starts false.
        fragment.adapter = TranslationQuizAdapter(fragment)
        fragment.adapterItems = answers
        list.adapter = fragment.adapter
        fragment.adapter.submitList(answers)
    }
}
