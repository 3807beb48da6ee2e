/*
 * Lets the user pick an option for one user field passed in the navigation arguments. The field is
 * read lazily from the arguments and given to the view model, whose option list fills a
 * RecyclerView. Option taps go to the view model's selection. The back arrow and system back both
 * call `viewModel.onBack()`, and the screen closes only when the view model emits `closeEvent`.
 */
package learn.english.lango.presentation.home.settings.edit

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.activity.addCallback
import androidx.core.view.updatePadding
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import learn.english.lango.presentation.base.BaseFragment
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.utils.extensions.clicks
import learn.english.lango.utils.extensions.dp
import learn.english.lango.utils.extensions.throttleFirst
import learn.english.lango.utils.extensions.updateMargins
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import learn.english.lango.R
import learn.english.lango.presentation.home.settings.model.UserField
import learn.english.lango.presentation.home.settings.model.UserFieldOption
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.io.Serializable

class SettingsEditFragment : BaseFragment(R.layout.fragment_settings_edit) {

    private val binding by viewBinding(BindingFactory())

    /**
     * The adapter belongs to the fragment rather than to a view, so the same instance is
     * reattached whenever the view is recreated.
     */
    private val optionAdapter = OptionAdapter(::handleOptionClick)

    // Reads the required "userField" navigation argument.
    private val userFieldArgs: UserField by lazy {
        val bundle = requireArguments()
        // Setting the class loader lets the bundle unpack the app's UserField class when it reads
        // the value.
        bundle.setClassLoader(SettingsEditFragmentArgs::class.java.classLoader)
        if (!bundle.containsKey("userField")) {
            throw IllegalArgumentException("Required argument \"userField\" is missing and does not have an android:defaultValue")
        }
        // The check depends only on the type, so it either passes on every call or throws on every
        // call.
        if (!Parcelable::class.java.isAssignableFrom(UserField::class.java) &&
            !Serializable::class.java.isAssignableFrom(UserField::class.java)
        ) {
            throw UnsupportedOperationException(
                UserField::class.java.name + " must implement Parcelable or Serializable or must be an Enum."
            )
        }
        // A key that is present but holds null is rejected here, separately from the missing-key
        // case above.
        val field = bundle.get("userField") as UserField?
            ?: throw IllegalArgumentException("Argument \"userField\" is marked as non-null but was passed a null value.")
        SettingsEditFragmentArgs(field).userField
    }

    /**
     * Koin passes the parsed field to the view model's constructor when the view model is first
     * created, so a bad argument throws at that point.
     */
    private val viewModel: SettingsEditViewModel by viewModel {
        parametersOf(userFieldArgs)
    }

    private fun handleOptionClick(option: UserFieldOption) {
        viewModel.selection.select(option)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The observers use `viewLifecycleOwner`, so they detach when the view is destroyed and
        // are registered again with the next view.
        viewModel.options.observe(
            viewLifecycleOwner,
            Observer { optionAdapter.submitList(it) }
        )

        viewModel.closeEvent.observe(
            viewLifecycleOwner,
            Observer { findNavController().navigateUp() }
        )

        // Passing `this` ties the callback to the fragment's lifecycle. Because system back is
        // intercepted, leaving the screen depends on `onBack()` leading to a `closeEvent`.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            viewModel.onBack()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.rvOptions.layoutManager = LinearLayoutManager(context)
        binding.rvOptions.adapter = optionAdapter
        binding.rvOptions.addItemDecoration(DividerItemDecoration(requireContext(), LinearLayoutManager.VERTICAL))
        (binding.rvOptions.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        binding.tvTitle.setText(userFieldArgs.titleRes)
        // Back-arrow clicks are throttled over a 500 ms window and collected in the view's
        // lifecycle scope, so collection stops when the view is destroyed.
        binding.ivArrowBack.clicks()
            .throttleFirst(500L)
            .onEach {
                viewModel.onBack()
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    override fun onInsetsChanged(left: Int, top: Int, right: Int, bottom: Int) {
        binding.tvTitle.updateMargins(top = top + 8.dp)
        // The bottom padding keeps the last option clear of the bottom inset, with 12 dp to spare.
        binding.rvOptions.updatePadding(bottom = bottom + 12.dp)
    }
}
