/*
 * Shows a vocabulary item's full details in a borderless, full-width dialog, reading the item once
 * from the fragment arguments. onCreate registers a speech listener that keeps the play button
 * disabled while speech is not stopped, and the play button speaks the item's text under the same
 * source tag. onViewCreated fills the views: learning progress only for items being learned, then
 * word-specific fields or phrase imagery depending on the item's runtime type. Media is shown one
 * at a time, with an image taking precedence over a video.
 */
package app.vocabulary.dialog

import android.app.Dialog
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import androidx.core.net.toUri
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import learn.english.lango.domain.model.vocabulary.VocabularyStatus as LearningStatus
import by.kirich1409.viewbindingdelegate.viewBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ViewTarget
import learn.english.lango.R
import learn.english.lango.databinding.DialogWordDetailsBinding
import learn.english.lango.domain.model.vocabulary.PhraseItem
import learn.english.lango.domain.model.vocabulary.VocabularyItem
import learn.english.lango.domain.model.vocabulary.WordItem
import learn.english.lango.utils.SpeechManager
import learn.english.lango.utils.SpeechManager.SpeechListener
import learn.english.lango.utils.SpeechManager.SpeechState
import learn.english.lango.utils.video.VideoWrapper
import org.koin.android.ext.android.inject

class WordDetailsDialog : DialogFragment() {

    companion object {
        const val ARG_WORD_ITEM = "arg_word"
        const val DETAILS_SOURCE = "vocabulary_item_details"
    }

    /**
     * Resolved on first access; the non-null assertion throws if the caller did not put a
     * parcelable under ARG_WORD_ITEM.
     */
    private val vocabularyItem: VocabularyItem by lazy {
        requireArguments().getParcelable(ARG_WORD_ITEM)!!
    }

    private val binding: DialogWordDetailsBinding by viewBinding(DialogWordDetailsBinding::bind)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title feature must be requested before the dialog's content is set, which is why it
        // happens here rather than after the view is inflated.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_word_details, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Makes the window span the screen width while its height follows the content, and
        // replaces the default window background with the rounded shape.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setBackgroundDrawableResource(R.drawable.bg_dialog_corners_rounded_large)
    }

    private val speechManager: SpeechManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener reads the binding, so it relies on the view existing whenever a speech
        // state arrives. Playback is enabled only in SpeechState.Stopped, which prevents
        // overlapping speech requests.
        speechManager.observeLifecycle(lifecycle)
        speechManager.addListener(object : SpeechListener {
            override fun onState(state: SpeechState) {
                binding.ivPlay?.isEnabled = state == SpeechState.Stopped
            }
        }, DETAILS_SOURCE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val text = vocabularyItem.text
        val status = vocabularyItem.status

        binding.ivClose.setOnClickListener { dismiss() }
        binding.ivPlay.setOnClickListener { speechManager.speak(text, DETAILS_SOURCE) }
        binding.tvEnglish.text = text.capitalize()
        binding.tvTranslation.text = vocabularyItem.translation(view.context).capitalize()
        // Only one progress group is visible at a time; for any other status both stay hidden.
        binding.groupLearning.isVisible = status == LearningStatus.LEARNING
        binding.groupLearned.isVisible = status == LearningStatus.LEARNED

        if (status == LearningStatus.LEARNING) {
            binding.boxIndicator.setBoxNum(vocabularyItem.boxNum)
            // Box numbering starts at one, so the revision count is the box number minus one; box
            // 3 shows 2 revisions.
            binding.tvRevisions.text = getString(R.string.vocabulary_word_revisions_template, vocabularyItem.boxNum - 1)
        }

        when (vocabularyItem) {
            is WordItem -> {
                val word = (vocabularyItem as WordItem).details

                binding.tvTranscript.isVisible = !word.transcript.isNullOrBlank()
                binding.tvTranscript.text = word.transcript

                binding.tvPos.isVisible = !word.partOfSpeech.isNullOrBlank()
                binding.tvPos.text = word.partOfSpeech
                // The first translation is treated as the main one and skipped; up to three
                // alternatives follow, joined with ", ". For [a, b, c, d, e] the result is "b, c,
                // d", and for zero or one translations it is empty.
                binding.tvWordTranslationAlternative.text = word.translations
                    .drop(1)
                    .take(3)
                    .joinToString()

                when {
                    // An image wins whenever both an image and a video are present, so the video
                    // player is never set up in that case.
                    !word.image.isNullOrBlank() -> loadImage(word.image)
                    !word.video.isNullOrBlank() -> {
                        binding.video.isVisible = true
                        // The wrapper is tied to the fragment lifecycle before a view is attached
                        // and playback starts.
                        videoWrapper.observeLifecycle(lifecycle)
                        videoWrapper.attachView(binding.video)
                        videoWrapper.play(word.video.toUri(), false)
                    }
                }
            }

            is PhraseItem -> {
                val phrase = (vocabularyItem as PhraseItem).phrase
                if (!phrase.image.isNullOrBlank()) {
                    loadImage(phrase.image)
                }
            }
        }
    }

    /**
     * Reveals the image view and hands the request to Glide. Because Glide is bound to this
     * fragment, the load follows the fragment's lifecycle.
     */
    private fun loadImage(imageUrl: String): ViewTarget<ImageView, Drawable> {
        binding.ivImage.isVisible = true
        return Glide.with(this)
            .load(imageUrl)
            .centerCrop()
            .into(binding.ivImage)
    }

    private val videoWrapper: VideoWrapper by inject()

}
