/*
 * Holds the onboarding goal grades behind the four language-domain sliders. init stores the
 * GoalsGrades and publishes them to viewState; the Float properties then read and write that same
 * object, so a slider change alters the passed-in grades without posting a new viewState. Before
 * init every getter returns 0f and every setter does nothing.
 */
package learn.english.lango.ui.onboarding.domains

import androidx.lifecycle.MutableLiveData
import core.common.analytics.Analytics
import core.common.presentation.base.BaseViewModel
import learn.english.lango.domain.entity.GoalsGrades
import learn.english.lango.domain.entity.GradeLevel

/** The four goals as the sliders show them: writing is the grammar goal, reading the vocabulary one. */
data class LanguageDomainGrades(val writing: GradeLevel, val reading: GradeLevel, val speaking: GradeLevel, val listening: GradeLevel)

/** Sets the goals of the onboarding user's grades, which it is given by init. */
class ObLanguageDomainViewModel(val analytics: Analytics) : BaseViewModel() {
    private var goals: GoalsGrades? = null

    val viewState = MutableLiveData<LanguageDomainGrades>()

    /**
     * Null until init has run.
     */
    val grades get() = goals?.run { LanguageDomainGrades(grammar, vocabulary, speaking, listening) }

    fun init(goalsGrades: GoalsGrades) {
        goals = goalsGrades
        viewState.value = grades
    }

    /**
     * Each setter cuts the fraction with toInt before fromServerId, so 2.9 becomes grade 2; the
     * getters give the grade back as a Float.
     */
    var writing: Float
        get() = goals?.grammar?.grade?.toFloat() ?: 0f
        set(value) { goals?.grammar = GradeLevel.fromServerId(value.toInt()) }
    var reading: Float
        get() = goals?.vocabulary?.grade?.toFloat() ?: 0f
        set(value) { goals?.vocabulary = GradeLevel.fromServerId(value.toInt()) }
    var speaking: Float
        get() = goals?.speaking?.grade?.toFloat() ?: 0f
        set(value) { goals?.speaking = GradeLevel.fromServerId(value.toInt()) }
    var listening: Float
        get() = goals?.listening?.grade?.toFloat() ?: 0f
        set(value) { goals?.listening = GradeLevel.fromServerId(value.toInt()) }
}
