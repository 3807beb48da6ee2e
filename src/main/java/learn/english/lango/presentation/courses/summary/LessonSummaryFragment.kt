/*
 * Shows the end-of-lesson summary: a checkable list of the lesson's words and phrases with one
 * continue action. Each Loaded state from lessonViewModel is passed into this screen's view model.
 * That view model's item list then drives the adapter and the button label, and its view state
 * drives the progress bar, the button and the close icon. Word taps go to lessonViewModel for
 * translation, and window insets set the margins and padding.
 */
package learn.english.lango.presentation.courses.summary

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.utils.extensions.viewLifecycleScope
import core.ui.state.ViewState
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import learn.english.lango.R
import learn.english.lango.utils.extensions.clicks
import learn.english.lango.utils.extensions.bindViewModel
import learn.english.lango.utils.extensions.throttleFirst
import learn.english.lango.utils.extensions.toPx
import learn.english.lango.utils.extensions.updateMargins
import androidx.core.view.updatePadding
import com.bumptech.glide.Glide
import learn.english.lango.databinding.FragmentLessonSummaryBinding
import learn.english.lango.domain.model.courses.LessonState
import learn.english.lango.presentation.base.BaseExerciseFragment
import exercise.items.ExerciseItem
import org.koin.androidx.viewmodel.ext.android.viewModel

class LessonSummaryFragment : BaseExerciseFragment(R.layout.fragment_lesson_summary) {

    private val viewModel: LessonSummaryViewModel by viewModel()
    private val binding by viewBinding(FragmentLessonSummaryBinding::bind)

    /**
     * Number of items that are both checked and checkable, recomputed on every list update to pick
     * the button label.
     */
    private var addableWordCount: Int = 0

    private val wordAdapter = WordAdapter(object : WordAdapter.Listener {
        override fun onItemClick(item: ExerciseItem) {
            viewModel.selectItem(item)
        }

        override fun onWordClick(text: String) {
            lessonViewModel.translateWord(text, "summary")
        }
    })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViewModel(viewModel)

        viewModel.items.observe(viewLifecycleOwner) { items ->
            wordAdapter.submitList(items)
            // Example: three checked items where one cannot be checked gives 2, so the button
            // shows the add-word text with 2.
            addableWordCount = items.count { it.isChecked && it.canBeChecked }

            binding.btnAddToVocab.text = if (addableWordCount > 0) {
                getString(R.string.lesson_summary_add_word, addableWordCount)
            } else {
                getString(R.string.common_continue)
            }
        }

        // Other lesson states are ignored, and every Loaded emission reloads the items.
        lessonViewModel.tutorProgress.observe(viewLifecycleOwner) { lessonState ->
            if (lessonState !is LessonState.Loaded) return@observe

            viewModel.loadLesson(lessonState.words, lessonState.phrases)

            binding.run {
                root.setBackgroundColor(lessonState.backgroundColor)

                Glide.with(ivImage)
                    .load(lessonState.imageUrl)
                    .fitCenter()
                    .into(ivImage)
            }
        }

        viewModel.viewState.observe(viewLifecycleOwner) { viewState ->
            binding.run {
                // The close icon is not clickable while loading, and the button shows only in
                // Idle.
                ivClose.isClickable = viewState != ViewState.Loading
                btnAddToVocab.isVisible = viewState == ViewState.Idle
                pb.isVisible = viewState == ViewState.Loading
            }

            // Any content state signals readiness to the lesson view model.
            if (viewState is ViewState.ContentState) {
                lessonViewModel.onContentReady()
            }
        }

        binding.run {
            // Both views feed one continue action, and throttleFirst(500) drops repeat taps within
            // 500 ms. Collection stops with the view lifecycle.
            clicks(ivClose, btnAddToVocab)
                .throttleFirst(500)
                .onEach { viewModel.onContinueClick() }
                .launchIn(viewLifecycleScope)
        }

        binding.rvWords.run {
            adapter = wordAdapter
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        }
    }

    override fun onWindowInsetsChanged(left: Int, top: Int, right: Int, bottom: Int) {
        binding.run {
            // The height change is posted to run later rather than inside the insets callback.
            secretToolbar.post {
                secretToolbar.updateLayoutParams { height = top }
            }

            collapsingLayout.updateMargins(top = top)
            tvSubtitle.updateMargins(bottom = top + 8.toPx())
            // Padding is 24dp plus the bottom inset plus the button height, so the last row can
            // scroll clear of the button. It uses 0 for the button if it is not yet measured.
            rvWords.updatePadding(bottom = 12.toPx() + bottom + btnAddToVocab.measuredHeight + 12.toPx())
            flBottom.updatePadding(bottom = 12.toPx() + bottom)
        }
    }
}
