/*
 * Shows the library list screen, whose view model comes from the parent fragment's store. One
 * observer drives both the empty view and the list from the view model's state, and passes items
 * to the adapter only in the content state. Adapter clicks are gathered as a flow for the view's
 * lifetime and split into two paths. Opening content goes to the shared action handler.
 * Bookmarking goes to the view model's bookmarks.
 */
package learn.english.lango.presentation.home.library

import android.os.Bundle
import android.transition.Fade
import android.transition.Transition
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.utils.extensions.viewLifecycleScope
import core.ui.state.ViewState
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import learn.english.lango.R
import learn.english.lango.presentation.base.BaseFragment
import learn.english.lango.presentation.home.library.adapter.LibraryAdapter
import learn.english.lango.presentation.home.library.event.LibraryEvent
import learn.english.lango.presentation.home.navigation.HomeAction
import learn.english.lango.utils.extensions.applyDefaults
import learn.english.lango.utils.extensions.dp
import learn.english.lango.utils.recycler.SpacingItemDecoration

class LibraryFragment :
    BaseFragment(R.layout.fragment_library, true) {

    val binding by viewBinding(LibraryBindingFactory())
    /**
     * The first access must happen while the fragment has a parent fragment, since the initializer
     * calls requireParentFragment and throws otherwise.
     */
    val viewModel by lazy { LibraryViewModelInitializer(this).invoke() }
    override fun getScreenEnterTransition(): Transition = Fade()
    override fun getScreenExitTransition(): Transition = Fade()
    /**
     * This is created with the fragment, so state can be submitted to it even though it is
     * attached to the list later in onViewCreated.
     */
    private val adapter = LibraryAdapter()

    override fun applyWindowInsets(left: Int, top: Int, right: Int, bottom: Int) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The observer is tied to the view lifecycle, so it stops when the view is destroyed but
        // the fragment survives.
        viewModel.state.observe(viewLifecycleOwner) { observedState ->
            binding.emptyView.applyState(observedState)
            // Any non-content state hides the list and leaves that screen to the empty view.
            binding.rvLibrary.isVisible = observedState is ViewState.ContentState
            if (observedState is ViewState.ContentState) {
                // Other states submit nothing, so the hidden list keeps its last items.
                adapter.submit(observedState.items)
            }
        }

        viewModel.analytics.log("t_lib_scr_load")

        binding.rvLibrary.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        binding.rvLibrary.adapter = adapter
        binding.rvLibrary.addItemDecoration(
            SpacingItemDecoration(6.dp)
        )

        (binding.rvLibrary.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        binding.rvLibrary.applyDefaults()

        // A failed or empty state's button asks the view model to load again.
        binding.emptyView.onActionClick = {
            viewModel.retry()
        }

        // Collection runs in the view lifecycle scope and ends with the view, so clicks are not
        // handled after it is torn down.
        adapter.clicks.onEach {
            when (it) {
                is LibraryEvent.OpenContent -> {
                    // Opening content is handed to the inherited action handler instead of
                    // navigating here, with the event's extra passed as the type.
                    actionHandler.dispatch(
                        HomeAction.OpenContentAction(
                            content = it.content,
                            type = it.extra
                        )
                    )
                }
                is LibraryEvent.Bookmark -> {
                    viewModel.bookmarks.bookmark(it.content)
                }
            }
        }.launchIn(viewLifecycleScope)
    }
}
