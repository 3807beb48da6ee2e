/*
 * Shows four grade sliders for writing, reading, speaking and listening during onboarding and
 * keeps their values in ObLanguageDomainViewModel. The goal grades from the onboarding parameters
 * go to the view model's init. Each view state then sets every slider's range and position and
 * wires its change callback to write back into the view model. The continue button logs the
 * current grades when the view model has them, then moves on either way. The slider rows are put
 * in a new order each time the view is created.
 */
package learn.english.lango.presentation.onboarding.language_domains

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.fragment.app.Fragment
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.R
import learn.english.lango.databinding.FragmentObLanguageDomainBinding
import learn.english.lango.domain.entity.GradeLevel
import learn.english.lango.domain.model.onboarding.OnboardingUser
import learn.english.lango.presentation.base.BaseFragment
import learn.english.lango.ui.onboarding.domains.ObLanguageDomainViewModel
import learn.english.lango.utils.extensions.dp
import androidx.core.view.updatePadding
import org.koin.androidx.viewmodel.ext.android.viewModel

class ObLanguageDomainFragment : BaseFragment(R.layout.fragment_ob_language_domain) {
    private val binding: FragmentObLanguageDomainBinding by viewBinding { fragment: Fragment ->
        FragmentObLanguageDomainBinding.bind(fragment.requireView())
    }
    private val viewModel by viewModel<ObLanguageDomainViewModel>()

    override fun onParamsReceived(params: OnboardingUser) {
        viewModel.init(params.goalsGrades)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.viewState
            .observe(viewLifecycleOwner) {
                binding.run {

                    // All four sliders share one upper bound, the grade of GradeLevel.TEN, so
                    // their positions are read on the same scale.
                    val valueList = GradeLevel.TEN.grade.toFloat()
                    gsbWriting.maxProgress = valueList
                    gsbReading.maxProgress = valueList
                    gsbSpeaking.maxProgress = valueList
                    gsbListening.maxProgress = valueList

                    gsbWriting.currentProgress = it.writing.grade.toFloat()
                    gsbReading.currentProgress = it.reading.grade.toFloat()
                    gsbSpeaking.currentProgress = it.speaking.grade.toFloat()
                    gsbListening.currentProgress = it.listening.grade.toFloat()

                    // These callbacks are set again on each emission, and each writes the slider's
                    // new value into the matching view model property, so the continue button
                    // reads the view model rather than the sliders.
                    gsbWriting.onProgressChanged = {
                        viewModel.writing = it
                    }

                    gsbReading.onProgressChanged = {
                        viewModel.reading = it
                    }

                    gsbSpeaking.onProgressChanged = {
                        viewModel.speaking = it
                    }

                    gsbListening.onProgressChanged = {
                        viewModel.listening = it
                    }
                }
            }

        viewModel.analytics.trackEvent("ob_language_domains_load")

        binding.btnContinue.setOnClickListener {
            // When grades is null no click event is sent, but navigateNext below still runs.
            viewModel.grades?.let { grades ->
                viewModel.analytics.trackEvent(
                    "ob_language_domains_click",
                    mapOf(
                        "goal_listening" to grades.listening.grade,
                        "goal_reading" to grades.reading.grade,
                        "goal_speaking" to grades.speaking.grade,
                        "goal_writing" to grades.writing.grade
                    )
                )
            }
            navigateNext()
        }
        // The row order is random each time the view is created, including after recreation.
        binding.rvList.shuffleChilds()
    }

    // Puts the child views back in a random order
    private fun LinearLayout.shuffleChilds() {
        // children reads the live layout, so it is copied into a list before removeAllViews
        // empties it; otherwise there would be nothing left to add back.
        val views = children.shuffled().toList()
        removeAllViews()
        views.forEach {
            addView(it)
        }
    }

    override fun onApplyInsets(left: Int, top: Int, right: Int, bottom: Int) {
        binding.run {
            if (bottom > 0) {
                // The bottom inset is added to a 12.dp base only when it is positive; for example,
                // an inset of 48 gives 12.dp + 48, and an inset of 0 leaves the padding as it is.
                btnContinue.updatePadding(bottom = 12.dp + bottom)
            }

            tvTitle.updatePadding(top = 16.dp + top)
        }
    }
}
