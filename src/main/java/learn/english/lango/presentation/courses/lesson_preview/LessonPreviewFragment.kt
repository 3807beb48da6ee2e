/*
 * Shows a lesson's preview screen, with its header image, title, description, progress bar and
 * section list, and rebuilds all of it from each state the preview view model emits. User actions
 * do not go to that model. They go to the lesson view model owned by the parent fragment, which
 * starts, restarts or previews the lesson and closes this screen. That model's loading flag swaps
 * the button row for a spinner. Window insets move the close button and the bottom controls so
 * they clear the system bars.
 */
package learn.english.lango.presentation.courses.lesson_preview

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import learn.english.lango.utils.extensions.isDarkTheme
import learn.english.lango.utils.extensions.localized
import learn.english.lango.presentation.base.BaseFragment
import learn.english.lango.R
import learn.english.lango.databinding.FragmentLessonPreviewBinding
import learn.english.lango.presentation.courses.lesson.LessonViewModel
import learn.english.lango.presentation.courses.lesson.StoryLoadingArgs
import learn.english.lango.utils.recycler.SpacingItemDecoration
import org.koin.androidx.viewmodel.ext.android.getStateViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import learn.english.lango.utils.extensions.currentLanguage
import learn.english.lango.utils.extensions.dp
import learn.english.lango.utils.extensions.updateMargins

class LessonPreviewFragment : BaseFragment(R.layout.fragment_lesson_preview) {

    private val binding by viewBinding(FragmentLessonPreviewBinding::bind)

    /**
     * Lazy, so the bundle is read only on first use, after the fragment is attached;
     * requireArguments throws if no arguments were set.
     */
    private val lessonArgs by lazy { LessonPreviewArgs.fromBundle(requireArguments()) }

    // Shared with the parent lesson fragment, keyed by the parent's lessonId argument
    private val viewModel by lazy {
        requireParentFragment().getStateViewModel(clazz = LessonViewModel::class) {
            parametersOf(StoryLoadingArgs.fromBundle(requireParentFragment().requireArguments()).lessonId)
        }
    }

    /**
     * Scoped to this fragment rather than the parent, and built from the lesson id in this
     * fragment's own arguments.
     */
    private val previewViewModel: LessonPreviewViewModel by viewModel { parametersOf(lessonArgs.lessonId) }

    private val sectionsAdapter = SectionsAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.darkThemeSurface.isVisible = requireContext().isDarkTheme()

        // Each emission resets every view and rebinds the click listeners, so the listeners always
        // use the latest state's flags.
        previewViewModel.state.observe(viewLifecycleOwner) { state ->
            binding.root.setBackgroundColor(Color.parseColor(state.lesson.backgroundColor))

            Glide.with(binding.ivImage)
                .load(state.lesson.imageUrl)
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade(300))
                .into(binding.ivImage)

            // The bar is hidden when progress is zero or below; toInt drops any fraction, so a
            // value of 42.7 would show as 42.
            binding.pbProgress.isVisible = state.progress > 0
            binding.pbProgress.progress = state.progress.toInt()

            binding.tvTitle.text = state.lesson.titles.localized(requireContext().currentLanguage())
            binding.tvDesc.text = state.lesson.descriptions.localized(requireContext().currentLanguage())

            sectionsAdapter.updateSections(state.sections)

            // When the lesson can be continued, the button reads continue and restart is offered;
            // otherwise it reads start and restart is hidden.
            binding.btnContinue.text =
                getString(if (state.canContinue) R.string.common_continue else R.string.start)
            binding.tvRestart.isVisible = state.canContinue

            // Section taps work only when hasSectionClick is set. Assigning null in the other
            // branch clears a handler left over from an earlier state.
            if (state.hasSectionClick) {
                sectionsAdapter.onSectionClick = { sectionId, sectionIndex ->
                    viewModel.preview(previewIndex = sectionIndex, sectionId = sectionId)
                    viewModel.close()
                }
            } else {
                sectionsAdapter.onSectionClick = null
            }

            binding.btnContinue.setOnClickListener {
                // Continue passes hasSectionClick as checkPermissions, while restart always passes
                // false and resets progress.
                viewModel.start(reset = false, previewIndex = null, checkPermissions = state.hasSectionClick)
            }
            binding.tvRestart.setOnClickListener {
                viewModel.start(reset = true, previewIndex = null, checkPermissions = false)
            }
        }

        viewModel.loading.observe(viewLifecycleOwner) {
            // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift while
            // the spinner shows.
            binding.clButtons.visibility = if (it) View.INVISIBLE else View.VISIBLE
            binding.pbExercisesLoading.isVisible = it
        }

        binding.rvSections.adapter = sectionsAdapter
        binding.rvSections.addItemDecoration(
            SpacingItemDecoration(
                6.dp()
            )
        )
        binding.rvSections.layoutManager = LinearLayoutManager(requireContext())

        binding.ivClose.setOnClickListener {
            // The exit event is tracked before close is called.
            viewModel.trackEvent("action" to "exit")
            viewModel.close()
        }
    }

    override fun onInsetsChanged(left: Int, top: Int, right: Int, bottom: Int) {
        // Captures one binding reference for both the direct updates and the posted lambda.
        val binding = binding
        binding.ivClose.updateMargins(top = top + 8.dp())
        // Bottom margins change only for a positive inset; with a zero inset the layout's own
        // margins stay. For example, a 48 px inset gives 48 + 12.dp().
        if (bottom > 0) {
            binding.tvRestart.updateMargins(bottom = bottom + 12.dp())
            // Posted so the layout-param change runs after the pending layout pass.
            // goneBottomMargin is the margin ConstraintLayout uses when the button's bottom
            // constraint target is GONE.
            binding.btnContinue.post {
                binding.btnContinue.updateLayoutParams<ConstraintLayout.LayoutParams> {
                    goneBottomMargin = bottom + 12.dp()
                }
            }
            binding.pbExercisesLoading.updateMargins(bottom = bottom + 12.dp())
        }
    }
}
