/*
 * Runs a matching exercise in which the learner pairs a text cell in one column with an image cell
 * in the other. When the view model delivers a MatchImageExercise with this fragment's id, both
 * columns are built in separately shuffled orders and the images load. Taps stay blocked until
 * every image has loaded. Each column turns its taps into a flow of the current selection, and the
 * two flows are combined. Once both columns have a selection, the pair is shown as right or wrong,
 * both selections are reset, and the view model checks the answer; the exercise completes when
 * that check emits true.
 */
package learn.english.lango.presentation.courses.lesson.matchimage

import learn.english.lango.presentation.base.viewModel
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import androidx.core.view.setPadding
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import learn.english.lango.presentation.base.BaseExerciseFragment
import learn.english.lango.presentation.courses.lesson.ExerciseArgs as MatchImageFragmentArgs
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.utils.widgets.SelectableCell
import learn.english.lango.presentation.courses.lesson.dialogs.NoInternetDialog as FailedToLoadMediaDialog
import learn.english.lango.domain.model.courses.exercises.MatchImageExercise
import learn.english.lango.utils.extensions.throttleFirst
import androidx.core.view.updatePadding
import learn.english.lango.utils.widgets.ImageCellView
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import learn.english.lango.R
import learn.english.lango.databinding.FragmentLessonMatchImageBinding
import learn.english.lango.utils.widgets.CellState
import learn.english.lango.utils.widgets.TextCellView
import learn.english.lango.utils.extensions.dpToPx

class MatchImageFragment : BaseExerciseFragment(R.layout.fragment_lesson_match_image) {

    private val binding by viewBinding(FragmentLessonMatchImageBinding::bind)
    private val exerciseId by lazy { MatchImageFragmentArgs.fromBundle(requireArguments()).exerciseId }
    private val textCells = HashMap<MatchImageExercise.Item, TextCellView>()
    private val imageCells = HashMap<MatchImageExercise.Item, ImageCellView>()
    /**
     * Starts true so no cell can be selected before the images load; only a fully successful
     * loadImages clears it.
     */
    private var tapsBlocked = true

    /**
     * The single buffer slot lets the click listener's tryEmit succeed without suspending; a tap
     * that arrives while the slot is still full is dropped.
     */
    private val textChannel = MutableSharedFlow<MatchImageExercise.Item>(extraBufferCapacity = 1)
    private val imageChannel = MutableSharedFlow<MatchImageExercise.Item>(extraBufferCapacity = 1)
    /**
     * Merged into both column flows, so a single null emitted here clears the remembered selection
     * in both columns at once.
     */
    private val selectionChannel = MutableSharedFlow<MatchImageExercise.Item?>(extraBufferCapacity = 1)

    private fun createColumnFlow(
        flow: Flow<MatchImageExercise.Item>,
        map: Map<MatchImageExercise.Item, SelectableCell>
    ): Flow<MatchImageExercise.Item?> {
        // Resets from selectionChannel bypass the tap filter and the throttle, so they always get
        // through, even while taps are blocked.
        return merge(
            selectionChannel,
            flow
                .filter { !tapsBlocked }
                .throttleFirst(300L)
                .map { item ->
                    // A second tap on the selected cell deselects it
                    if (map[item]?.state == CellState.SELECTED) {
                        map[item]?.state = CellState.IDLE
                        null
                    } else {
                        (map.values.find { it.state == CellState.SELECTED })?.state = CellState.IDLE
                        map[item]?.state = CellState.SELECTED
                        item
                    }
                }
                .onEach { selected ->
                    map.forEach { (key, cell) ->
                        if (cell is ImageCellView) {
                            // Only the image column is affected, because the text map holds no
                            // ImageCellView. For example, selecting image X dims every other
                            // image, and a null selection undims them all.
                            cell.setDimmed(selected != null && selected != key)
                        }
                    }
                }
        )
    }

    private fun loadImages() = lifecycleScope.launch {
        // Starts every image load in parallel, then awaits the results in list order, giving one
        // Boolean per cell.
        val loadingResults = imageCells.map { (item, cell) ->
            async { cell.loadImage(item.imageUrl) }
        }.map { it.await() }
        // An empty image map also passes this check, because all on an empty list is true, so taps
        // unblock.
        if (loadingResults.all { it }) {
            tapsBlocked = false
        } else {
            FailedToLoadMediaDialog().show(parentFragmentManager, "failed_to_load_media_dialog")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate, so the listener exists before any dialog result arrives. Action
        // 1 retries loadImages, action 2 skips the exercise, and any other value is ignored.
        setFragmentResultListener("no_internet_dialog_key") { _, bundle ->
            when (bundle.getInt("action_key")) {
                1 -> loadImages()
                2 -> viewModel.skipExercise()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.actionChannel.observe(viewLifecycleOwner) { exercise ->
            if (exercise is MatchImageExercise && exercise.id == exerciseId) {
                // The image column is a reshuffle of the same item objects. A pair is correct
                // exactly when the text item equals the image item.
                val textItems = exercise.items.shuffled()
                val imageItems = textItems.shuffled()
                textItems.forEach { item ->
                    TextCellView(requireContext()).apply {
                        setPadding(dpToPx(6))
                        text = item.text
                        animDuration = 400L
                        layoutParams =
                            LinearLayout.LayoutParams(MATCH_PARENT, 0).apply {
                                weight = 1f
                            }
                        listener = { textChannel.tryEmit(item) }
                        this@MatchImageFragment.binding.llItemsText.addView(this)
                        textCells[item] = this
                    }
                }
                imageItems.forEach { item ->
                    ImageCellView(requireContext()).apply {
                        setPadding(dpToPx(6))
                        animDuration = 400L
                        layoutParams =
                            LinearLayout.LayoutParams(MATCH_PARENT, 0).apply {
                                weight = 1f
                            }
                        listener = { imageChannel.tryEmit(item) }
                        binding.llItemsImages.addView(this)
                        imageCells[item] = this
                    }
                }
                loadImages()
            }
        }

        // Combine pairs the latest value from each column. For example, tapping text A and then
        // image A yields (A, A), which passes the filter and is shown as CORRECT. The null reset
        // that follows yields pairs containing null, which the filter drops.
        combine(
            createColumnFlow(textChannel, textCells),
            createColumnFlow(imageChannel, imageCells)
        ) { text, image -> text to image }
            .filter { (text, image) -> text != null && image != null }
            .onEach { (text, image) -> showPairResult(text!!, image!!) }
            .onEach { selectionChannel.emit(null) }
            .flatMapMerge { (text, image) -> viewModel.checkAnswer(text!!, image!!) }
            .filter { it }
            .onEach { viewModel.onExerciseCompleted() }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /** A matched pair turns green and stays; a wrong one flashes red. */
    private fun showPairResult(text: MatchImageExercise.Item, image: MatchImageExercise.Item) = lifecycleScope.launch {
        // getValue throws for a missing key; both keys come from maps filled from the same item
        // list.
        val cells = listOf(textCells.getValue(text), imageCells.getValue(image))
        cells.forEach { it.state = if (text == image) CellState.CORRECT else CellState.ERROR }
        // Every image is undimmed whatever the result.
        imageCells.values.forEach { it.setDimmed(false) }
        if (text != image) {
            // A wrong pair returns to IDLE after one second, while a correct pair keeps its
            // CORRECT state.
            kotlinx.coroutines.delay(1000L)
            cells.forEach { it.state = CellState.IDLE }
        }
    }

    override fun applyInsets(
        leftInsets: Int,
        topInsets: Int,
        rightInsets: Int,
        bottomInsets: Int
    ) {
        binding.apply {
            // Extra padding is applied only for positive insets. The inset is added on top of a
            // base of 24dp for the title and 12dp for each column.
            if (topInsets > 0) {
                tvTitle.updatePadding(top = dpToPx(24) + topInsets)
            }
            if (bottomInsets > 0) {
                llItemsText.updatePadding(
                    bottom = dpToPx(12) + bottomInsets
                )
                llItemsImages.updatePadding(
                    bottom = dpToPx(12) + bottomInsets
                )
            }
        }
    }
}
