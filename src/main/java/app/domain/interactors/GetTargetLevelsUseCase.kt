/*
 * Returns every TargetLevel constant, in declaration order, as a new list on each call.
 */
package app.domain.interactors

import learn.english.lango.domain.model.onboarding.TargetLevel

class GetTargetLevelsUseCase {
    operator fun invoke() = TargetLevel.values().toList()
}
