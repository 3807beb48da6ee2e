package learn.english.lango.presentation.training.quiz.items

import learn.english.lango.domain.model.vocabulary.VocabularyItem
import learn.english.lango.utils.widgets.TextCellView

/** An answer of a quiz question, and how its cell shows. */
data class TranslationQuizItem(val item: VocabularyItem, val state: TextCellView.State)
