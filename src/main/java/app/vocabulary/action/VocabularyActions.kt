/*
 * Events that vocabulary screens send to their handler: a tap on a vocabulary row or on its
 * options, and taps on a word of the day's card. Each event carries the item it concerns. A status
 * change carries the daily word and its new status.
 */
package app.vocabulary.action

import learn.english.lango.domain.model.DailyWord
import learn.english.lango.domain.model.WordOfTheDay
import learn.english.lango.domain.model.vocabulary.VocabularyItem
import learn.english.lango.domain.model.vocabulary.VocabularyStatus

/** A tap on a row of the vocabulary: the row (its details) or its options. */
sealed class VocabularyAction {
    data class ClickItem(val item: VocabularyItem) : VocabularyAction()
    data class ClickOptions(val item: VocabularyItem) : VocabularyAction()
}

/** A tap on a word of the day's card: flip it, hear it, or set its status. */
sealed class WordOfTheDayAction {
    data class FlipWord(val item: WordOfTheDay) : WordOfTheDayAction()
    data class PlayAudio(val item: WordOfTheDay) : WordOfTheDayAction()
    data class ChangeWordStatus(val word: DailyWord, val status: VocabularyStatus) : WordOfTheDayAction()
}
