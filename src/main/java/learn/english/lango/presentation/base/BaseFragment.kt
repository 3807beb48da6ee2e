/*
 * Supplies common screen plumbing: a themed inflater, inset and keyboard callbacks, deferred setup
 * of a nested navigation graph, and onboarding wiring. onViewCreated first applies any pending
 * graph, then installs the insets listener, and then, for onboarding steps only, observes the
 * shared onboarding user. Inset changes and user changes each run down a chain of open hooks that
 * ends in a no-op, so a subclass intercepts at whichever name it overrides.
 */
package learn.english.lango.presentation.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.transition.Transition
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.NavigationRes
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.core.common.presentation.onboarding.OnboardingViewModel
import learn.english.lango.domain.model.onboarding.OnboardingUser
import learn.english.lango.presentation.auth.model.NavigationViewModel
import learn.english.lango.presentation.onboarding.ObRootFragment
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * A screen whose layout is inflated in the context of wrapContext and that hears the window insets.
 * Inside the onboarding it also hears the onboarding user of the flow's shared view model and moves
 * the flow on. The hooks stand under several names; each calls the next, so any one may be overridden.
 */
abstract class BaseFragment(
    @LayoutRes layoutId: Int,
    @IdRes val navHostId: Int = 0,
    private val isTab: Boolean = false
) : Fragment(layoutId) {
    /** A tab of the home: its bottom inset is the bottom navigation's. */
    constructor(@LayoutRes layoutId: Int, isTab: Boolean) : this(layoutId, 0, isTab)

    /**
     * The graph waiting for the view: the graph id, an optional start destination and the
     * arguments; null once applied.
     */
    private var nestedGraph: Triple<Int, Int?, Bundle?>? = null

    /**
     * The nested graph opens once the view first exists, at its start or the given destination. Recreated from saved
     * state, the nested host is back already: it gets its graph at once and so keeps its back stack, even while this
     * screen has no view through several recreations.
     */
    fun navigate(@NavigationRes graphId: Int, startDestination: Int? = null, args: Bundle? = null) {
        nestedGraph = Triple(graphId, startDestination, args)
        // A child host that already exists takes the graph now; otherwise onViewCreated applies
        // it.
        if (childFragmentManager.findFragmentById(navHostId) != null) setNestedGraph()
    }

    /**
     * A given start destination replaces the graph's own before setGraph. The navController getter
     * casts the child at navHostId to NavHostFragment, so it throws when that child is missing or
     * of another type.
     */
    private fun setNestedGraph() = nestedGraph?.let { (graphId, start, args) ->
        navController.setGraph(navController.navInflater.inflate(graphId).apply { start?.let { startDestination = it } }, args)
        nestedGraph = null
    }

    open fun getScreenEnterTransition(): Transition? = null
    open fun getScreenExitTransition(): Transition? = null
    open fun setScreenEnterTransition(transition: Transition) = Unit
    open fun setScreenExitTransition(transition: Transition) = Unit
    open fun getScreenReturnTransition(): Transition? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getScreenEnterTransition()?.let { enterTransition = it }
        getScreenExitTransition()?.let { exitTransition = it }
        getScreenReturnTransition()?.let { returnTransition = it }
    }

    open fun wrapContext(context: Context): Context = context

    /**
     * Each default passes the values to the next hook, ending at onSheetInsetsChanged, which does
     * nothing. Overriding one link without calling super cuts off every link below it: override
     * only applyInsets, and applyWindowInsets through onSheetInsetsChanged never run.
     */
    open fun onInsetsChanged(left: Int, top: Int, right: Int, bottom: Int) = onApplyInsets(left, top, right, bottom)
    open fun onApplyInsets(left: Int, top: Int, right: Int, bottom: Int) = applyInsets(left, top, right, bottom)
    open fun applyInsets(left: Int, top: Int, right: Int, bottom: Int) = applyWindowInsets(left, top, right, bottom)
    open fun applyWindowInsets(left: Int, top: Int, right: Int, bottom: Int) = applyBottomPadding(left, top, right, bottom)
    open fun applyBottomPadding(left: Int, top: Int, right: Int, bottom: Int) = onInsetsApplied(left, top, right, bottom)
    open fun onInsetsApplied(l: Int, t: Int, r: Int, b: Int) = applyTopInset(l, t, r, b)
    open fun applyTopInset(left: Int, top: Int, right: Int, bottom: Int) = onWindowInsetsChanged(left, top, right, bottom)
    open fun onWindowInsetsChanged(left: Int, top: Int, right: Int, bottom: Int) = onSheetInsetsChanged(left, top, right, bottom)
    open fun onSheetInsetsChanged(left: Int, top: Int, right: Int, bottom: Int) = Unit


    /** The onboarding's shared view model, ObRootFragment's; only inside the onboarding. */
    val onboardingViewModel: OnboardingViewModel by lazy {
        // Walks up the parent chain to the first ObRootFragment and takes the view model it owns,
        // so all steps share one instance; outside the onboarding, first throws
        // NoSuchElementException.
        ViewModelProvider(generateSequence(parentFragment) { it.parentFragment }.first { it is ObRootFragment })
            .get(OnboardingViewModel::class.java)
    }
    val hostViewModel get() = onboardingViewModel
    fun host() = onboardingViewModel

    /** This screen's place in the onboarding flow. */
    val stepId get() = requireArguments().getInt(ARG_FLOW_SCREEN_INDEX)
    fun stepId() = stepId
    fun screenPosition() = stepId

    /**
     * Passes this screen's own index so the view model knows which step is finishing; the four
     * names below all lead here.
     */
    fun openNextScreen() = onboardingViewModel.openNextScreen(stepId)
    fun navigateNext() = openNextScreen()
    fun proceed() = openNextScreen()
    fun openNextStep() = openNextScreen()
    fun moveNext() = openNextScreen()

    /** Whether the back press may leave this screen (see bindOnBackEvent). */
    open fun isBackAllowed() = true
    open fun onBackPressed() = Unit

    open fun onKeyboardVisibilityChanged(isKeyboardVisible: Boolean) = Unit
    /**
     * The last reported keyboard state. It starts false, so a hidden keyboard on the first insets
     * pass fires nothing.
     */
    private var keyboardVisible = false

    /** The activity's navigation: where its screens ask to go. */
    fun navigationViewModel() = requireActivity().getViewModel<NavigationViewModel>()

    /** The onboarding user, each time it changes. */
    open fun applyParams(params: OnboardingUser) = onParamsChanged(params)
    /**
     * As with the inset hooks, each default hands on to the next, ending at
     * highlightCorrectOption, which does nothing.
     */
    open fun onParamsChanged(params: OnboardingUser) = onParamsReceived(params)
    open fun onParamsReceived(params: OnboardingUser) = bindParams(params)
    open fun bindParams(params: OnboardingUser) = onStateChanged(params)
    open fun onStateChanged(state: OnboardingUser) = setSelectedItem(state)
    open fun setSelectedItem(params: OnboardingUser) = highlightCorrectOption(params)
    open fun highlightCorrectOption(params: OnboardingUser) = Unit

    /**
     * Clones the inflater with the wrapped context, so views inflated from the layout take their
     * theme and resources from what wrapContext returns.
     */
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater =
        super.onGetLayoutInflater(savedInstanceState).let { it.cloneInContext(wrapContext(it.context)) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Once: back from another screen, the nested host keeps where the user was.
        setNestedGraph()
        // Tabs report a bottom inset of 0 and leave it to the home's bottom navigation. The insets
        // are returned untouched, so child views get them too.
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            insets.systemWindowInsets.run { onInsetsChanged(left, top, right, if (isTab) 0 else bottom) }
            // The keyboard callback fires only when IME visibility differs from the last state.
            insets.isVisible(WindowInsetsCompat.Type.ime()).takeIf { it != keyboardVisible }?.let {
                keyboardVisible = it
                onKeyboardVisibilityChanged(it)
            }
            insets
        }
        // Asks for a new insets pass, so the listener runs even if the window dispatched insets
        // before it was set.
        ViewCompat.requestApplyInsets(view)
        // Only onboarding steps carry the index argument, so other screens never touch the
        // onboarding view model. A null user is skipped, and the observation ends with the view.
        if (arguments?.containsKey(ARG_FLOW_SCREEN_INDEX) == true) {
            onboardingViewModel.userLiveData.observe(viewLifecycleOwner) { user -> user?.let(::applyParams) }
        }
    }

    companion object {
        const val ARG_FLOW_SCREEN_INDEX = "ARG_FLOW_SCREEN_INDEX"
    }
}

/** The controller of this screen's own nav host (navHostId). */
val BaseFragment.navController: NavController
    get() = (childFragmentManager.findFragmentById(navHostId) as NavHostFragment).navController

typealias BaseOnboardingFragment = BaseFragment
