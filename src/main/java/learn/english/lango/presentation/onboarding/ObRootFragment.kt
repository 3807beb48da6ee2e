/*
 * Hosts the onboarding flow in a nested navigation container and keeps a toolbar, progress bar and
 * back button in step with the current destination. onCreate starts the graph at the flow's first
 * screen. After that, each destination change reads the flow index from its arguments into
 * screenIndex, which back handling, retries, purchase callbacks and progress all use. A new
 * purchase first shows a congrats child fragment and reaches the view model only once onContinue
 * runs. The destination listener and fragment lifecycle callbacks added in onViewCreated are
 * removed in onDestroyView.
 */
package learn.english.lango.presentation.onboarding

import learn.english.lango.presentation.base.navController
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.activity.addCallback
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.findNavController
import app.core.common.billing.ObRootCallbacks
import app.core.common.presentation.onboarding.OnboardingViewModel
import learn.english.lango.billing.model.Purchase
import by.kirich1409.viewbindingdelegate.viewBinding
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import learn.english.lango.R
import learn.english.lango.presentation.onboarding.ob_subs_congrats.ObSubsCongratsFragment
import onboardingflow.ParentListener
import learn.english.lango.databinding.FragmentObRootBinding
import learn.english.lango.domain.model.AuthEntryPoint
import learn.english.lango.domain.model.AuthType
import learn.english.lango.domain.model.ObScreen
import learn.english.lango.domain.model.ScreenData
import learn.english.lango.domain.model.onboarding.TargetLevel
import org.koin.androidx.viewmodel.ext.android.stateViewModel
import ui.kit.base.fragment.BackButtonExempt
import ui.kit.base.fragment.BaseNavFragment
import ui.kit.base.fragment.observe
import learn.english.lango.utils.extensions.adjustConfiguration
import learn.english.lango.utils.extensions.clicks
import learn.english.lango.utils.extensions.getCoroutineScope
import learn.english.lango.utils.extensions.hideWithAlphaAnim
import learn.english.lango.utils.extensions.isOnTop
import learn.english.lango.utils.extensions.showWithAlphaAnim
import learn.english.lango.utils.extensions.throttleFirst

class ObRootFragment :
    BaseNavFragment(
        R.layout.fragment_ob_root,
        R.id.navContainerObRoot
    ),
    NavController.OnDestinationChangedListener,
    ObRootCallbacks,
    ParentListener {

    private val binding: FragmentObRootBinding by viewBinding(FragmentObRootBinding::bind)
    private val viewModel: OnboardingViewModel by stateViewModel()
    /**
     * Read lazily, but first touched in onCreate, so the view model's flow must be ready by then.
     */
    private val flow by lazy { viewModel.flow }
    /**
     * The activity-level controller, used only to leave onboarding for sign-up.
     */
    private val rootNavController: NavController by lazy { requireActivity().findNavController(R.id.navHostFragmentRoot) }

    /**
     * Index into flow.screens of the shown destination; only onDestinationChanged writes it.
     */
    private var screenIndex = 0
    /**
     * Per-destination flag read by computeInsets and by the toolbar toggle.
     */
    private var progressEnabled = true
    /**
     * Kept so a running animation can be cancelled before the next one starts.
     */
    private var progressAnimator: ObjectAnimator? = null

    override fun computeInsets(insetsRect: Rect): Rect {
        // Mutates and returns the given rect, pushing content below the toolbar only while it is
        // enabled.
        insetsRect.top += if (progressEnabled) resources.getDimensionPixelSize(R.dimen.ob_toolbar_height) else 0
        return insetsRect
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An empty flow crashes here instead of showing a blank container.
        val initialScreen = flow.screenAt(0) ?: error("Flow cannot be empty")
        // Index 0 goes into the arguments so onDestinationChanged sets screenIndex to 0 for the
        // first screen.
        navigateTo(
            R.navigation.graph_onboarding,
            initialScreen.screen.screenId,
            buildScreenArguments(0, initialScreen)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observe(viewModel)

        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner
        ) {
            // The press is always consumed. It acts only when an earlier screen exists and has no
            // data, and finishes the activity when nothing is left to pop.
            if (hasPreviousScreen(this@ObRootFragment)) {
                if (requireActivity().isOnTop(parentFragmentManager) && !navHostController.popBackStack()) {
                    activity?.finish()
                }
            }
        }
        with(viewModel) {
            screenChanged.observe(viewLifecycleOwner, Observer { onScreenChanged(it) })
            authRequested.observe(viewLifecycleOwner, Observer { onAuthRequested() })
            progressVisible.observe(viewLifecycleOwner, Observer { onProgressVisibilityChanged(it) })
            finishRequested.observe(viewLifecycleOwner, Observer { onFinishRequested() })
        }

        navHostController.addOnDestinationChangedListener(this)

        with(parentFragmentManager) {
            registerFragmentLifecycleCallbacks(backStackListener, true)
        }

        with(binding) {
            // Progress is counted in thousandths, matching the 1_000 scale in
            // onDestinationChanged.
            pbObProgress.max = 1000

            // Taps within 500 ms of an accepted tap are dropped, and the press goes through the
            // dispatcher callback above.
            ivBack.clicks()
                .throttleFirst(500)
                .onEach {
                    activity?.onBackPressed()
                }
                .launchIn(getCoroutineScope())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        with(parentFragmentManager) {
            unregisterFragmentLifecycleCallbacks(backStackListener)
        }
        navHostController.removeOnDestinationChangedListener(this)
    }

    override fun onRetry() {
        viewModel.loadScreen(screenIndex)
    }

    private fun buildScreenArguments(screenIndex: Int, screenData: ScreenData): Bundle {
        // The index is always included so the destination can report its position back through
        // onDestinationChanged.
        val bundle = bundleOf(ARG_FLOW_SCREEN_INDEX to screenIndex)
        if (screenData.hasData) {
            bundle.putParcelable("ARG_SCREEN_DATA", screenData)
        }
        if (screenData.screen == ObScreen.PAYMENTS_LANGO4_INSTANT) {
            // Falls back to B1 when onboarding data or its level is null.
            val targetLevel = viewModel.onboardingData.value?.targetLevel ?: TargetLevel.B1
            bundle.putSerializable("ARG_TARGET_LEVEL", targetLevel)
        }
        return bundle
    }

    private fun onScreenChanged(currentIndex: Int) {
        val flow = flow
        // An index outside the flow crashes rather than navigating nowhere.
        val current = flow.screens.getOrNull(currentIndex) ?: error("Data cannot be null")
        val navController = navHostController
        // Navigate only when the current destination declares the action
        val action = navController.currentDestination?.getAction(current.screen.actionId)
        // If the current destination lacks the action, the change is silently ignored.
        if (action != null) {
            val arguments = buildScreenArguments(currentIndex, current)
            navController.navigate(current.screen.actionId, arguments)
        }
    }

    private fun onAuthRequested() {
        rootNavController.navigate(
            ObRootFragmentDirections.actionOnboardingToSignUp(AuthType.SignUp, AuthEntryPoint.OnBoarding)
        )
    }

    private fun onProgressVisibilityChanged(visible: Boolean) {
        binding.viewProgress.isVisible = visible
    }

    private fun onFinishRequested() {
        // Finishing simply reloads the current screen, the same as onRetry.
        viewModel.loadScreen(screenIndex)
    }

    override fun onInsetsChanged(left: Int, top: Int, right: Int, bottom: Int) {
        with(binding) {
            // A zero top inset keeps whatever padding was set before.
            if (top > 0) toolbar.updatePadding(top = top)
        }
    }

    /**
     * Purchases plus the screen name at purchase time, held until the congrats screen is
     * dismissed.
     */
    private var congratsFor: Pair<Set<Purchase>, String>? = null
    private val CONGRATS_TAG = "subs-congrats"

    /** A purchase is congratulated first; the flow goes on from the congrats screen. */
    override fun onPurchasesChanged(purchases: Set<Purchase>) {
        congratsFor = purchases to viewModel.screenAt(screenIndex).screen.name
        // Added rather than replaced, so the congrats view overlays the current screen. A second
        // call before onContinue overwrites the pending pair.
        childFragmentManager.beginTransaction().add(R.id.obRootContainer, ObSubsCongratsFragment(), CONGRATS_TAG).commit()
    }

    override fun onContinue() {
        // Removes the overlay, then forwards the pending purchases once. Clearing afterwards makes
        // a repeated onContinue forward nothing.
        childFragmentManager.findFragmentByTag(CONGRATS_TAG)?.let { childFragmentManager.beginTransaction().remove(it).commit() }
        congratsFor?.let { (purchases, screen) -> viewModel.onPurchasesChanged(purchases, screen) }
        congratsFor = null
    }

    override fun onPurchasesRestored(purchases: Set<Purchase>) {
        // Restored purchases skip the congrats screen and go straight to the view model.
        viewModel.onPurchasesRestored(purchases, viewModel.screenAt(screenIndex).screen.name)
    }

    /**
     * For example, at index 3 this is true only if screen 2 exists and has no data. A data screen
     * before the current one blocks going back.
     */
    private fun hasPreviousScreen(fragment: ObRootFragment): Boolean {
        return with(fragment) {
            val previous = flow.screenAt(screenIndex - 1)
            return@with previous != null && !previous.hasData
        }
    }

    /**
     * Registered recursively, so every fragment view created under the parent manager recomputes
     * the back button. BackButtonExempt fragments always hide it.
     */
    private val backStackListener = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
            with(binding) {
                ivBack.isVisible = f !is BackButtonExempt && hasPreviousScreen(this@ObRootFragment)
            }
        }
    }

    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
        // Missing arguments, or a missing key, give index 0.
        screenIndex = arguments?.getInt(ARG_FLOW_SCREEN_INDEX) ?: 0

        // The bar hides when any later screen carries data. For example, with 10 screens at index
        // 3, rawProgress is 4/10 = 0.4, which gives 400 of 1000.
        val shouldHideProgress = flow.screens.drop(screenIndex + 1).any { it.hasData }
        progressEnabled = arguments?.getBoolean("ARG_PROGRESS_ENABLED", true) ?: true
        val totalScreens = flow.screens.size
        val rawProgress = (screenIndex + 1) / totalScreens.toFloat()

        with(binding) {
            pbObProgress.isVisible = !shouldHideProgress
            if (!shouldHideProgress) {
                val progress = (1_000 * rawProgress).toInt()
                // The new animation starts from the bar's current value, so cancelling avoids two
                // animators driving the same property.
                progressAnimator?.apply { if (isRunning) cancel() }
                progressAnimator = ObjectAnimator
                    .ofInt(pbObProgress, "progress", pbObProgress.progress, progress)
                    .setDuration(300)
                progressAnimator?.start()
            }

            // Animates only on an actual change, so repeated destinations with the same flag don't
            // replay the fade.
            if (progressEnabled != toolbar.isVisible) {
                if (progressEnabled) {
                    toolbar.showWithAlphaAnim(interpolator = LinearInterpolator())
                } else {
                    toolbar.hideWithAlphaAnim(interpolator = LinearInterpolator())
                }
            }
        }
    }

    override fun attachBaseContext(context: Context): Context {
        // The fragment's context is wrapped in AppTheme, and the configuration is adjusted against
        // the original context.
        val wrapper = ContextThemeWrapper(context, R.style.AppTheme)
        adjustConfiguration(wrapper, context)
        return wrapper
    }
}
