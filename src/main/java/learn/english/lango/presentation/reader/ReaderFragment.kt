/*
 * Hosts the reader screen. ReaderViewModel, built from the navigation arguments, drives the
 * content, the next-chapter button and the reader actions. EpubReader renders the text and relays
 * taps and audiobook steps back to the view model. The toolbar toggles the audiobook or the
 * settings panel, and the settings panel feeds text size, speech speed and dark mode into
 * EpubReader. The popups send word status changes and dismissals to the view model, and leaving
 * the view stops the audiobook's speech.
 */
package learn.english.lango.presentation.reader

import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.core.view.isVisible
import by.kirich1409.viewbindingdelegate.viewBinding
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import learn.english.lango.R
import learn.english.lango.databinding.FragmentReaderBinding
import learn.english.lango.domain.model.vocabulary.VocabularyStatus
import learn.english.lango.presentation.base.BaseFragment
import learn.english.lango.utils.SpeechManager
import learn.english.lango.utils.extensions.bindViewModel
import learn.english.lango.utils.widgets.ReaderSettingsView
import lango.core.common.domain.model.TtsSpeed
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import reader.ui.ReaderActionHandler
import reader.ui.ReaderFragmentArgs
import reader.ui.ReaderViewModel
import reader.ui.popup.WordPopupView

/** Reads a book's chapter or an article (ReaderContentParams): its text, the word and sentence popups, the audiobook, the settings. */
class ReaderFragment : BaseFragment(R.layout.fragment_reader) {
    val binding by viewBinding(FragmentReaderBinding::bind)
    /**
     * The content params are read from the navigation arguments when the view model is first
     * created.
     */
    val viewModel: ReaderViewModel by viewModel { parametersOf(ReaderFragmentArgs.fromBundle(requireArguments()).readerContentParams) }
    private val speechManager: SpeechManager by inject()
    /**
     * Assigned in onViewCreated. The settings listener and the content observer use it only after
     * that point.
     */
    lateinit var epubReader: EpubReader
    /**
     * Lazy caches its first lookup, so a read before inflateMenu would keep null.
     */
    val audiobookMenuItem = lazy { binding.toolbar.menu.findItem(R.id.actionAudiobook) }
    /**
     * Unlike the audiobook item, this one is looked up again on every read.
     */
    val settingsMenuItem get() = binding.toolbar.menu.findItem(R.id.actionSettings)
    val settingsVisible get() = binding.settingsView.isVisible
    /**
     * Given this fragment; it carries out the view model's readerActions.
     */
    private val actionHandler = ReaderActionHandler(this)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViewModel(viewModel)
        epubReader = EpubReader(binding.readerWebView, speechManager, viewModel)
        // Back goes to the view model's close. The callback is bound to the view lifecycle, so it
        // is removed with the view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) { viewModel.close() }
        with(binding.toolbar) {
            inflateMenu(R.menu.menu_reader)
            setNavigationOnClickListener { viewModel.close() }
            setOnMenuItemClickListener {
                // Any item other than the audiobook toggles the settings panel. Returning true
                // marks the click as handled.
                if (it.itemId == R.id.actionAudiobook) viewModel.toggleAudiobook() else binding.settingsView.isVisible = !settingsVisible
                true
            }
        }
        with(binding.wordPopup) {
            binding.btnLearning.setOnClickListener { viewModel.setWordStatus(VocabularyStatus.LEARNING) }
            binding.btnLearned.setOnClickListener { viewModel.setWordStatus(VocabularyStatus.LEARNED) }
            binding.ivClose.setOnClickListener { viewModel.dismissWord() }
            // The popup reports a vertical offset, and the fragment's web view scrolls by it; for
            // example, 120 scrolls the text by 120 pixels.
            listener = WordPopupView.Listener { offset -> this@ReaderFragment.binding.readerWebView.scrollBy(0, offset) }
        }
        binding.sentencePopup.setOnClickListener { viewModel.dismissSentence() }
        binding.btnNextChapter.setOnClickListener { viewModel.openNextChapter() }
        with(binding.settingsView) {
            // The panel starts at 16, matching the page's default 16px font, and at normal speech
            // speed.
            setCurrentTextSize(16)
            setCurrentTtsSpeed(TtsSpeed.NORMAL)
            actionsListener = object : ReaderSettingsView.ActionsListener {
                override fun onTextSizeChanged(textSize: Int) = epubReader.setTextSize(textSize)
                // The rate is only stored here; it applies from the next sentence read.
                override fun onTtsSpeedChanged(ttsSpeed: TtsSpeed) { epubReader.speechRate = ttsSpeed.rate }
                override fun onDarkModeChanged(isDark: Boolean) = epubReader.setDarkMode(isDark)
            }
        }
        viewModel.content.observe(viewLifecycleOwner) {
            // Both popups close before the new text is shown, so neither refers to the previous
            // content.
            closeWordPopup()
            closeSentencePopup()
            binding.toolbar.title = it.title
            epubReader.show(it)
        }
        // The next-chapter button shows only while a next chapter id exists.
        viewModel.nextChapterId.observe(viewLifecycleOwner) { binding.btnNextChapter.isVisible = it != null }
        viewModel.readerActions.observe(viewLifecycleOwner) { actionHandler(it, Continuation(EmptyCoroutineContext) {}) }
    }

    fun closeWordPopup() {
        // The word is cleared as well as hidden, so the popup keeps no earlier word.
        binding.wordPopup.word = null
        binding.wordPopup.hide()
    }

    fun closeSentencePopup() {
        binding.sentencePopup.sentence = null
        // INVISIBLE rather than GONE, so the popup keeps its place in the layout.
        binding.sentencePopup.visibility = View.INVISIBLE
    }

    fun resetWebViewTranslation() = epubReader.resetTranslation()

    override fun onDestroyView() {
        // Stops the audiobook's speech by its listener and tag, then any other speech, before the
        // view and its web view go away.
        speechManager.stop(epubReader.speechScope, EpubReader.AUDIOBOOK_SCOPE)
        speechManager.stopSpeaking()
        super.onDestroyView()
    }
}
