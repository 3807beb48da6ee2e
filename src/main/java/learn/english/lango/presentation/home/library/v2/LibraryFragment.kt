/*
 * Shows the library screen as a vertical list of categories, driven by a view model kept in the
 * parent fragment's store. Each observed view state updates the empty view and the list's
 * visibility, and content states replace the adapter's items. Taps from the adapter arrive as a
 * debounced flow, collected while the view exists. Opening content or a category becomes a
 * navigation action posted to the parent home view model, while ShowContentEvent is sent back into
 * the library view model.
 */
package learn.english.lango.presentation.home.library.v2

import android.os.Bundle
import android.transition.Fade
import android.transition.Transition
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import by.kirich1409.viewbindingdelegate.viewBinding
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import learn.english.lango.R
import core.ui.state.ViewState
import learn.english.lango.databinding.FragmentLibraryV2Binding
import learn.english.lango.domain.model.LibraryCategoryType
import learn.english.lango.presentation.base.BaseFragment
import app.library.adapters.LibraryCategoryAdapter
import app.library.events.LibraryEvent
import learn.english.lango.presentation.home.library.parentHomeViewModel
import learn.english.lango.presentation.home.navigation.HomeAction
import learn.english.lango.utils.recycler.SpacingItemDecoration
import learn.english.lango.utils.extensions.dpToPx
import learn.english.lango.utils.extensions.applyDefaults
import learn.english.lango.utils.extensions.updatePaddings
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.koin.getViewModel

class LibraryFragment : BaseFragment(R.layout.fragment_library_v2, true) {

    override fun getScreenEnterTransition(): Transition = Fade()
    override fun getScreenExitTransition(): Transition = Fade()

    /**
     * Created once per fragment instance, so it outlives the view and is attached again to each
     * newly created RecyclerView.
     */
    private val adapter = LibraryCategoryAdapter()

    // The view model is shared with the parent fragment through its view model store
    private val viewModel: LibraryViewModel by lazy {
        // requireParentFragment throws if this fragment has no parent; the lazy block first runs
        // in onViewCreated, when the parent is attached.
        val viewModelStore = requireParentFragment().viewModelStore
        getKoin().getViewModel(
            ViewModelParameter(LibraryViewModel::class, null, null, null, viewModelStore, null)
        )
    }
    private val binding by viewBinding(FragmentLibraryV2Binding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bound to viewLifecycleOwner, so states stop arriving once the view is destroyed and the
        // binding is never touched afterwards.
        viewModel.actions.observe(viewLifecycleOwner) { state ->
            binding.emptyView.applyState(state)
            // The list is visible only for content states; every other state hides it and leaves
            // the screen to the empty view.
            binding.rvLibrary.isVisible = state is ViewState.ContentState
            // Reassigned on every emitted state; each assignment replaces the previous listener,
            // so one tap posts exactly one MY_LIST action in BOOKMARK mode.
            binding.ivBookmark.setOnClickListener {
                parentHomeViewModel.postAction(
                    HomeAction.OpenCategoryAction(
                        type = LibraryCategoryType.MY_LIST,
                        title = getString(R.string.library_category_your_list),
                        listMode = HomeAction.OpenCategoryAction.ListMode.BOOKMARK
                    )
                )
            }
            // Only content states carry items; other states leave the adapter's previous list in
            // place, merely hidden.
            if (state is ViewState.ContentState) {
                adapter.submitList(state.items)
            }
        }

        viewModel.rateUsShown.logEvent("t_lib_scr_load")

        val layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        binding.rvLibrary.layoutManager = layoutManager
        binding.rvLibrary.adapter = adapter
        binding.rvLibrary.addItemDecoration(
            SpacingItemDecoration(6.dpToPx())
        )
        // Turning off change animations makes rebound items update in place; the safe cast skips a
        // null or non-simple animator.
        binding.rvLibrary.itemAnimator?.let {
            (it as? SimpleItemAnimator)?.supportsChangeAnimations = false
        }
        binding.rvLibrary.applyDefaults()

        // Retry only asks for a reload; the resulting state comes back through the observer above.
        binding.emptyView.onActionClick = {
            viewModel.reload()
        }

        // launchIn on the view lifecycle scope cancels collection with the view, so a recreated
        // view does not collect twice.
        adapter.debouncedEvents
            .onEach {
                when (it) {
                    is LibraryEvent.ContentEvent -> {
                        parentHomeViewModel.postAction(
                            HomeAction.OpenContentAction(
                                contentId = it.content,
                                title = it.title
                            )
                        )
                    }
                    is LibraryEvent.ShowContentEvent -> {
                        // This event does not navigate; the content is sent to the view model from
                        // inside the collecting coroutine.
                        viewModel.libraryType.send(it.content)
                    }
                    is LibraryEvent.CategoryEvent -> {
                        // The category title is resolved with requireContext when the event
                        // arrives, and SEE_ALL mode is used.
                        parentHomeViewModel.postAction(
                            HomeAction.OpenCategoryAction(
                                type = it.content.type,
                                title = it.content.title(requireContext()),
                                listMode = HomeAction.OpenCategoryAction.ListMode.SEE_ALL
                            )
                        )
                    }
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    override fun applyInsets(left: Int, top: Int, right: Int, bottom: Int) {
        // Only the top inset is used, as toolbar padding; the left, right and bottom insets are
        // ignored.
        binding.toolbar.updatePaddings(top = top)
    }
}
