/*
 * Logs the t_vocab_train_click event with the word count for the chosen training type and that
 * type's analytics title. It suspends while the count is fetched.
 */
package app.home.presentation

import learn.english.lango.domain.model.TrainingType

internal suspend fun HomeViewModel.trackStartTrainingClick(
    trainingType: TrainingType
) {
        val wordsCount = getWordsCountForTraining(trainingType)
        analyticsManager.logEvent(
            eventName = "t_vocab_train_click",
            params = mapOf(
                "words_qty" to wordsCount,
                "training_type" to trainingType.analyticsTitle
            )
        )
    }
