package learn.english.lango.presentation.onboarding.target_level

import app.onboarding.targetlevel.TargetLevelViewModel
import h0.p.t0
import p0.a.a.x.i

/**
 * The fragment passes itself as the owner.
 */
class ViewModelInitializer(private val owner: t0) : Function0<TargetLevelViewModel> {
    override fun invoke(): TargetLevelViewModel {
        return i.J(owner, null, TargetLevelViewModel::class, null)
    }
}
