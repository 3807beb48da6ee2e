/*
 * Offers actions on a vocabulary item in a bottom sheet and reports the chosen new status back
 * through the fragment result API. The item arrives in the arguments under the same key that later
 * carries it in the result. Each button publishes a bundle containing the item and a target status
 * under RESULT_KEY, then closes the sheet.
 */
package app.vocabulary.dialog

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResult
import learn.english.lango.domain.model.vocabulary.VocabularyStatus as LearningStatus
import app.ui.dialog.BottomSheetBase
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.R
import learn.english.lango.databinding.DialogWordOptionsBinding
import learn.english.lango.domain.model.vocabulary.VocabularyItem
import java.util.Locale

class WordOptionsDialog : BottomSheetBase(R.layout.dialog_word_options) {

    companion object {
        const val RESULT_KEY = "word_options_key"
        const val RESULT_ARG_VOCABULARY_ITEM = "vocabulary_item_arg"
        const val RESULT_ARG_VOCABULARY_ITEM_NEW_STATUS = "vocabulary_item_result"
    }

    private val vocabularyItem: VocabularyItem by lazy {
        requireArguments().getParcelable(RESULT_ARG_VOCABULARY_ITEM)!!
    }

    private val binding: DialogWordOptionsBinding by viewBinding(DialogWordOptionsBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.tvText.text = vocabularyItem.text.replaceFirstChar { it.titlecase(Locale.ROOT) }
        binding.tvIKnow.isVisible = vocabularyItem.status != LearningStatus.LEARNED
        binding.ivToLearn.isVisible = vocabularyItem.status != LearningStatus.LEARNING

        binding.tvIKnow.setOnClickListener {
            sendResult(this, newStatus = LearningStatus.LEARNED)
        }
        binding.ivToLearn.setOnClickListener {
            sendResult(this, newStatus = LearningStatus.LEARNING)
        }
        binding.ivDelete.setOnClickListener {
            sendResult(this, newStatus = LearningStatus.DELETED)
        }
    }

    /**
     * The result is set before dismissing, so a listener registered for RESULT_KEY receives the
     * item and its status even though the sheet closes immediately afterwards.
     */
    private fun sendResult(fragment: WordOptionsDialog, newStatus: LearningStatus) {
        fragment.setFragmentResult(
            RESULT_KEY,
            bundleOf(
                RESULT_ARG_VOCABULARY_ITEM to fragment.vocabularyItem,
                RESULT_ARG_VOCABULARY_ITEM_NEW_STATUS to newStatus
            )
        )
        fragment.dismiss()
    }

}
