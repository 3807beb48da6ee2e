package learn.english.lango.presentation.home.vocabulary.adapter

/** The vocabulary tab's word list. */
typealias WordsAdapter = app.vocabulary.ui.VocabularyAdapter
