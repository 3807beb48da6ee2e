/*
 * Shows three appearance-mode choices and keeps exactly one checked to match the view model's
 * selected mode. Clicks on the three mode views are merged into one throttled flow and handed to
 * ModeClickCollector. The checked state is redrawn from `selectedMode` on each emission rather
 * than from the click itself. The title's top margin follows the window insets.
 */
package learn.english.lango.presentation.home.settings.appearance

import android.os.Bundle
import android.view.View
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import learn.english.lango.presentation.base.BaseFragment
import learn.english.lango.utils.extensions.viewScope as fragmentScope
import by.kirich1409.viewbindingdelegate.viewBinding
import learn.english.lango.utils.extensions.asFlow as clicksOf
import learn.english.lango.utils.extensions.dp
import learn.english.lango.utils.extensions.throttleFirst
import learn.english.lango.utils.extensions.updateMargins
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import learn.english.lango.R
import learn.english.lango.domain.model.AppearanceMode
import org.koin.androidx.viewmodel.ext.android.viewModel

class AppearanceSettingsFragment : BaseFragment(R.layout.fragment_appearance_settings) {

    private val binding by viewBinding(ViewBindingFactory())
    val viewModel: AppearanceSettingsViewModel by viewModel()

    /**
     * Maps each mode view's id to its mode. `setSelectedMode` looks views up by id here, so a view
     * whose id is missing gets null and is never checked.
     */
    val modeByViewId = mapOf(
        R.id.modeLight to AppearanceMode.LIGHT,
        R.id.modeDark to AppearanceMode.DARK,
        R.id.modeSystem to AppearanceMode.SYSTEM
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.ivArrowBack.setOnClickListener(BackClickListener(this))

        // The three views' clicks form one flow, throttled over a 500 ms window, so rapid taps
        // across different modes count together. Collection runs in the scope returned by
        // `fragmentScope(this)`.
        arrayOf<View>(
            binding.modeLight,
            binding.modeDark,
            binding.modeSystem,
        ).clicksOf().throttleFirst(500L).onEach(ModeClickCollector(this)::collect)
            .launchIn(fragmentScope(this))

        // Each emitted mode first re-applies the layout for a missing SYSTEM mode, then updates
        // the checked state.
        viewModel.selectedMode.observe(
            viewLifecycleOwner,
            Observer {
                // Hide system mode if it's not available.
                if (!AppearanceMode.AVAILABLE_MODES.contains(AppearanceMode.SYSTEM)) {
                    // Without SYSTEM, the start and end spaces are shown and the system view and
                    // its spacer are set GONE, so they take no layout space.
                    binding.startSpace.isVisible = true
                    binding.endSpace.isVisible = true
                    binding.modeSystemSpace.isGone = true
                    binding.modeSystem.isGone = true
                }
                setSelectedMode(it)
            }
        )
    }

    override fun onInsetsChanged(left: Int, top: Int, right: Int, bottom: Int) {
        // The title is pushed below the top inset with 8 dp of extra room; it is recomputed on
        // every insets change.
        binding.tvTitle.updateMargins(top = top + 8.dp)
    }

    fun setSelectedMode(mode: AppearanceMode) {
        listOf(binding.modeLight, binding.modeDark, binding.modeSystem).forEach {
            // The comparison is by equality against the map entry, so a mode matching no entry
            // leaves all three views unchecked.
            it.setChecked(modeByViewId[it.id] == mode)
        }
    }
}
