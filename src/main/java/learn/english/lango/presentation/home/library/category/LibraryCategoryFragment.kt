/*
 * Shows one library category as a divided list with its own toolbar. The view model is built
 * lazily from the navigation arguments id and type. Adapter callbacks log an event before they
 * act: a content click navigates to the content's destination and a bookmark action removes the
 * bookmark. The title starts as the argument title and is replaced from loaded content.
 */
package learn.english.lango.presentation.home.library.category

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.presentation.base.BaseFragment
import core.ui.state.ViewState
import kotlin.LazyThreadSafetyMode
import learn.english.lango.R
import app.core.main.presentation.home.LibraryType
import learn.english.lango.presentation.home.library.category.adapter.LibraryCategoryAdapter
import app.core.main.content.ContentNavigator
import learn.english.lango.utils.extensions.updatePaddings
import org.koin.core.parameter.parametersOf

class LibraryCategoryFragment :
    BaseFragment(
        R.layout.fragment_library_category
    ) {

    /**
     * This throws if the fragment was created without arguments, and fromBundle may reject a
     * bundle that is missing required keys.
     */
    private val args by lazy { CategoryFragmentArgs.fromBundle(requireArguments()) }
    val binding by viewBinding(CategoryBindingFactory())
    private val viewModelLazy by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // The parameters lambda reads args, so it needs the arguments bundle whenever Koin invokes
        // it.
        CategoryViewModelInitializer(this, qualifier = null) { parametersOf(args.id, args.type) }.invoke()
    }
    private val adapter = LibraryCategoryAdapter()

    val viewModel: LibraryCategoryViewModel get() = viewModelLazy

    /**
     * Insets go to the toolbar's top padding and the list's bottom padding, so content clears the
     * system bars.
     */
    override fun applyWindowInsets(left: Int, top: Int, right: Int, bottom: Int) = with(binding) {
        toolbar.updatePaddings(top = top)
        rvLibrary.setPadding(rvLibrary.paddingLeft, rvLibrary.paddingTop, rvLibrary.paddingRight, bottom)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both callbacks are set before the adapter is attached below, so no row is bound without
        // them.
        adapter.bookmarkContent = BookmarkContentReference(viewModel)
        adapter.onContentClick = { content ->
            viewModel.logEvent("content")
            val direction = ContentNavigator.directionsFor(content, requireContext(), LibraryType.V2)
            findNavController().navigate(direction)
        }

        binding.run {
            title.text = args.title
            ivBack.setOnClickListener {
                viewModel.logEvent("back")
                findNavController().navigateUp()
            }
            // In the empty state the action just returns to the previous screen.
            emptyView.onActionClick = {
                viewModel.logEvent("start_exploring")
                findNavController().navigateUp()
            }
            rvLibrary.adapter = adapter

            rvLibrary.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        }

        viewModel.state.observe(viewLifecycleOwner) { viewState ->
            binding.run {
                emptyView.applyState(viewState)
                rvLibrary.isVisible = viewState is ViewState.ContentState
                if (viewState is ViewState.ContentState) {
                    // This replaces the title taken from the arguments each time content arrives.
                    title.text = viewState.items.title(requireContext())
                    adapter.submit(viewState.items.items())
                }
            }
        }
    }
}
