/*
 * Turns each ReaderAction sent to the reader screen into UI work: it starts or stops audiobook
 * playback, opens, moves and closes the word and sentence popups, and tidies up when the reader
 * closes. The handler wraps ReaderFragment.handleReaderAction as a two-argument suspending
 * function. invoke takes the fragment from the stored receiver and works on its binding, menu
 * items, view model and epubReader. Every branch runs straight through on the caller's thread and
 * returns Unit without suspending. Word popup placement is computed inline, while sentence popup
 * placement is posted to a SentencePopupPositioner that runs later.
 */
package reader.ui

import android.animation.AnimatorSet
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.graphics.drawable.Drawable
import android.view.View
import learn.english.lango.utils.extensions.fromHtml
import learn.english.lango.utils.extensions.getDrawableCompat
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.AdaptedFunctionReference
import learn.english.lango.R
import learn.english.lango.presentation.reader.EpubReader.Companion.AUDIOBOOK_SCOPE
import learn.english.lango.presentation.reader.ReaderFragment
import reader.ui.model.ReaderAction
import reader.ui.popup.SentencePopupPositioner
import reader.ui.popup.TongueUpdateListener
import reader.ui.popup.WordPopupUpdateListener

// Suspending adapter for ReaderFragment.handleReaderAction, applied to every reader action.
class ReaderActionHandler(fragment: ReaderFragment) : AdaptedFunctionReference(
  2, fragment, ReaderFragment::class.java, "handleReaderAction",
  "handleReaderAction(Llearn/english/lango/presentation/reader/model/ReaderAction;)V", 4
), (ReaderAction, Continuation<Unit>) -> Any? {
  /**
   * The continuation is never used; returning Unit rather than a suspension marker means every
   * call completes at once.
   */
  override operator fun invoke(action: ReaderAction, continuation: Continuation<Unit>): Any? {
    // The receiver is the fragment given to the constructor, so this cast matches what was stored.
    val receiver = this.receiver as ReaderFragment
    val readerBinding = receiver.binding
    when (action) {
      is ReaderAction.AudiobookToggled -> {
        // A playing state shows the stop icon and a stopped state shows the play icon.
        val icon: Drawable? =
          if (action.playing) {
            receiver.requireContext().getDrawableCompat(R.drawable.ic_audiobook_stop)
          }
          else {
            receiver.requireContext().getDrawableCompat(R.drawable.ic_audiobook_play)
          }
        // If the drawable cannot be resolved, the menu item keeps its current icon.
        if (icon != null) {
          receiver.audiobookMenuItem.value.icon = icon
        }
        // Starting playback first closes both popups and clears web view translation so nothing
        // covers the text. It then shows plugView and disables the settings item until playback
        // stops.
        if (action.playing) {
          receiver.closeWordPopup()
          receiver.closeSentencePopup()
          receiver.resetWebViewTranslation()
          readerBinding.plugView.visibility = View.VISIBLE
          receiver.settingsMenuItem.isEnabled = false
          // The view model is told about the start only while the settings panel is visible.
          if (receiver.settingsVisible) {
            receiver.viewModel.onAudiobookStarted()
          }
          with(receiver.epubReader) {
            speechManager.start(speechScope, AUDIOBOOK_SCOPE)
            // A null audiobookPosition is written into the script as the literal null, so the page
            // receives startAudioReading(null).
            readerWebView.loadUrl("javascript:startAudioReading(${audiobookPosition?.index})")
          }
        }
        else {
          with(receiver.epubReader) {
            // Stopping ends the audiobook scope, silences speech and clears the saved position, so
            // the next start passes null. The page is told last.
            speechManager.stop(speechScope, AUDIOBOOK_SCOPE)
            speechManager.stopSpeaking()
            audiobookPosition = null
            readerWebView.loadUrl("javascript:stopAudioReading()")
          }

          // Undoes the start branch: hides plugView and enables the settings item again.
          readerBinding.plugView.visibility = View.GONE
          receiver.settingsMenuItem.isEnabled = true
        }
      }
      is ReaderAction.SentenceDismissed -> {
        receiver.closeSentencePopup()
        receiver.resetWebViewTranslation()
      }
      is ReaderAction.WordDismissed -> {
        receiver.closeWordPopup()
        receiver.resetWebViewTranslation()
      }
      is ReaderAction.SentenceSelected -> {
        // Only one popup is shown at a time, so selecting a sentence closes the word popup.
        receiver.closeWordPopup()
        with(readerBinding.sentencePopup) {
          val (newSentence, translatedSentence) = action.data
          val rect = action.rect
          // Choosing the same sentence again only refreshes its text; the popup is moved only when
          // the id differs.
          val repositionNeeded = sentence?.id != newSentence.id
          sentence = newSentence
          targetText = translatedSentence
          with(binding) {
            tvSource.text = newSentence.text.fromHtml()
            tvTarget.text = translatedSentence.trim()
          }
          // If the popup is still hidden, positioning is posted even for the same sentence. The
          // positioner then runs after the new text has been laid out.
          if (repositionNeeded || visibility == View.INVISIBLE) {
            post(SentencePopupPositioner(this, rect, repositionNeeded))
          }
        }
      }
      is ReaderAction.WordSelected -> {
        receiver.closeSentencePopup()
        val newWord = action.word
        val newRect = action.rect
        with(readerBinding.wordPopup) {
          // The word is compared by id and the selection by rect; if both are unchanged, only
          // hide() runs.
          val wordChanged = word?.id() != newWord.id()
          val rectChanged = newRect != rect
          word = newWord
          rect = newRect
          if (!wordChanged && !rectChanged) {
            hide()
          }
          else {
            binding.run {
              // Keep the popup inside the view; how far it was pushed down is reported to the listener
              val maxSafeX = width.toFloat() - popupLayout.width
              val maxSafeY = height.toFloat() - popupLayout.height
              var x = newRect.centerX() - popupLayout.width / 2
              var y = newRect.top - popupLayout.height
              if (x > maxSafeX) x = maxSafeX
              var verticalOffset = 0F
              // The max clamp runs before the min clamp, so a popup wider than the view ends at x
              // 0.
              if (x < 0F) x = 0F
              if (y < 0F) {
                verticalOffset = y
                y = 0F
              }
              // The bottom clamp runs after the top clamp, so a popup taller than the view can end
              // with a negative y.
              if (y > maxSafeY) y = maxSafeY
              // The tongue stays centred on the word even when the popup has been clamped
              // sideways.
              val tongueX = newRect.centerX() - ivTongue.width / 2
              // The tongue sits at the popup's bottom edge, raised by the word_popup_elevation
              // dimension.
              val tongueY = popupLayout.height + y - context.resources.getDimensionPixelSize(R.dimen.word_popup_elevation)
              val translations = newWord.wordWithForms.word.translations
              tvWord.text = newWord.displayText()
              tvWordTranslation.text = translations.first()
              // Translations [a, b, c, d, e] give the headline a and the description "b, c, d".
              tvWordDescription.text = translations.drop(1).take(3).joinToString()
              hide()
              // A hidden popup jumps into place and becomes visible. A visible one slides from its
              // current position over 200 ms.
              if (visibility == View.INVISIBLE) {
                popupLayout.y = y
                popupLayout.x = x
                ivTongue.y = tongueY
                ivTongue.x = tongueX
                visibility = View.VISIBLE
              }
              else {
                AnimatorSet().apply {
                  val moveAnimation = ValueAnimator.ofPropertyValuesHolder(
                    PropertyValuesHolder.ofFloat(View.X, popupLayout.x, x),
                    PropertyValuesHolder.ofFloat(View.Y, popupLayout.y, y)
                  ).apply {
                    addUpdateListener(WordPopupUpdateListener(binding))
                    duration = 200
                  }
                  val moveTongueAnimation = ValueAnimator.ofPropertyValuesHolder(
                    PropertyValuesHolder.ofFloat(View.X, ivTongue.x, tongueX),
                    PropertyValuesHolder.ofFloat(View.Y, ivTongue.y, tongueY)
                  ).apply {
                    addUpdateListener(TongueUpdateListener(binding))
                    duration = 200
                  }
                  // The popup and tongue animations have the same 200 ms duration and play
                  // together, so they stay aligned.
                  playTogether(moveAnimation, moveTongueAnimation)
                  start()
                }
              }
              // The listener hears about the offset only for a new word, not for a moved rect. The
              // offset is 0 when the popup fits below the top.
              if (wordChanged) {
                listener?.onPositionAdjusted(verticalOffset.toInt())
              }
            }
          }
        }
        // The word is highlighted after every WordSelected, including repeats.
        receiver.epubReader.highlightSelectedWord(newWord)
      }
      is ReaderAction.ReaderClosed -> {
        receiver.closeWordPopup()
        receiver.closeSentencePopup()
        receiver.resetWebViewTranslation()
        // After the popups and translation are cleared, the view model is told that the reader was
        // left.
        receiver.viewModel.onReaderExited()
      }
    }
    return Unit
  }
}
