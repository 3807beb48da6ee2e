/*
 * Holds one grammar question's styled text, its option texts and its click event name.
 */
package learn.english.lango.presentation.onboarding.grammar_test.model

import android.text.SpannableString

data class QuestionContent(val question: SpannableString, val options: List<String>, val analyticsClickEvent: String)
