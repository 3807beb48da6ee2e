package tech.torravel.npscore.models

/** What the NPS survey asks to show next. */
enum class ShowAction { RateUsDialog, InAppReview, NpsRateDialog, NpsFeedbackForm, NpsFinalScreen }
