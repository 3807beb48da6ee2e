/*
 * Shows the onboarding summary of the user's personal plan, with goal, level, daily lesson time
 * and an optional recommended book. bindParams fills the plan items from the shared OnboardingUser
 * and falls back to fixed defaults when a choice is missing. The continue button logs an analytics
 * event that includes the book, when there is one, and then moves to the next step. applyInsets
 * shifts the card, image and button clear of the system bars.
 */
package learn.english.lango.presentation.onboarding.personal_plan

import android.os.Bundle
import android.view.View
import learn.english.lango.domain.model.onboarding.OnboardingUser
import learn.english.lango.presentation.base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.R
import learn.english.lango.databinding.FragmentObPersonalPlanBinding
import core.common.analytics.Analytics
import lib.base.ui.onboarding.OnboardingView
import org.koin.android.ext.android.inject
import learn.english.lango.utils.extensions.dpToPx
import learn.english.lango.utils.extensions.updateMargins

class ObPersonalPlanFragment : BaseFragment(R.layout.fragment_ob_personal_plan), OnboardingView {

    private val binding by viewBinding(FragmentObPersonalPlanBinding::bind)
    private val analytics: Analytics by inject()

    override fun bindParams(params: OnboardingUser) {
        with(binding) {
            ppivGoal.apply {
                // If no motivation was chosen, the goal item shows the study title and icon. The
                // level item below falls back to the intermediate title in the same way.
                subtitle = getString(params.motivation?.titleRes ?: R.string.study_title)
                iconResId = params.motivation?.drawableResId ?: R.drawable.img_motivation_study
            }
            ppivLevel.subtitle = getString(params.languageLevel?.titleRes ?: R.string.intermediate_title)
            // lessonDuration is asserted non-null, so it must already be set on params before
            // binding.
            ppivDailySchedule.subtitle =
                getString(R.string.min_day_with_count, params.lessonDuration?.toMinutes()!!)
            // Without a recommended book, the book item keeps whatever its layout defines.
            params.recommendedBook?.let { book ->
                ppivRecommendedBook.apply {
                    iconResId = book.cover
                    text = getString(book.author)
                    subtitle = getString(book.title)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        analytics.logEvent("ob_personal_plan_load")
        binding.btnContinue.setOnClickListener {
            val params = LinkedHashMap<String, String?>()
            // The book is read from the view model at click time, so it reflects the latest params
            // and not those at view creation. If there is no book, the event is sent with an empty
            // map.
            onboardingViewModel.userParams.value?.recommendedBook?.let { book ->
                params["recommended_book"] = book.analyticsName
            }
            analytics.logEventWithParams("ob_personal_plan_click", params)
            openNextScreen()
        }
    }

    override fun applyInsets(left: Int, top: Int, right: Int, bottom: Int) {
        if (bottom > 0) {
            binding.cardView.updateMargins(bottom = bottom + dpToPx(12))
        }
        if (top > 0) {
            binding.ivCorgi.updateMargins(top = top + dpToPx(4))
        }
        // The button always gets a bottom margin: 12dp above a nonzero inset, or a flat 24dp when
        // there is no inset.
        binding.btnContinue.updateMargins(bottom = if (bottom > 0) bottom + dpToPx(12) else dpToPx(24))
    }
}
