package learn.english.lango.presentation.home.training.navigation

/** A training to start, from anywhere in the home. */
typealias StartTrainingDirection = app.core.main.TrainingDirections
