/*
 * Updates a word's vocabulary status from the reader. The interactor persists the new status, and
 * the cached wordsById entry is replaced. WordSelected is then re-emitted with the stored
 * selectionRect, so the popup shows the new state.
 */
package reader.ui

import app.domain.interactors.VocabularyItemInteractor
import app.domain.model.VocabularyWord
import learn.english.lango.domain.model.vocabulary.VocabularyStatus
import learn.english.lango.domain.model.vocabulary.VocabularyItemType
import reader.ui.model.ReaderAction

// Saves the new status of the selected word, re-shows it and reports the change.
internal suspend fun ReaderViewModel.selectedWordStatusChanged(wordBackup: VocabularyWord, status: VocabularyStatus) {
  vocabularyItemInteractor(
    VocabularyItemInteractor.Params(
      itemId = wordBackup.id(),
      status = status,
      vocabularyItemType = VocabularyItemType.Word
    )
  )
  // A new VocabularyWord keeps the same forms and changes only the status; wordBackup itself is
  // left as it was.
  val updatedWordBackup = VocabularyWord(
    wordWithForms = wordBackup.wordWithForms,
    status = status
  )
  wordsById[wordBackup.id()] = updatedWordBackup
  readerActions.value = ReaderAction.WordSelected(updatedWordBackup, selectionRect)
  // The counter goes up on every change to LEARNING, including when the word already had that
  // status.
  if (status == VocabularyStatus.LEARNING) learningWordsCount++
  analytics.logEvent(
    "fr_reader_word_pp_click",
    mapOf(
      "status" to status.actionAnalyticsTitle,
      "title" to updatedWordBackup.displayText(),
    )
  )
}
