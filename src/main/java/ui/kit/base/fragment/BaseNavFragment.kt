/*
 * Builds on BaseFragment with a nested navigation container. It exposes its nav controller and
 * forwards context wrapping and graph navigation to hooks that subclasses can override. It also
 * rewrites, through computeInsets, the window insets that reach the container.
 */
package ui.kit.base.fragment

import learn.english.lango.presentation.base.navController
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.NavigationRes
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import core.common.presentation.base.BaseViewModel
import learn.english.lango.R
import learn.english.lango.presentation.base.BaseFragment
import learn.english.lango.utils.extensions.showErrorMessage

/** A screen that hosts a nested navigation graph in its NavHostFragment at navContainerId. */
abstract class BaseNavFragment(@LayoutRes layoutId: Int, @IdRes private val navContainerId: Int) : BaseFragment(layoutId, navContainerId) {
    val navHostController get() = navController

    /**
     * Passes straight through to BaseFragment's navigate.
     */
    fun navigateTo(@NavigationRes graphId: Int, startDestination: Int, args: Bundle?) = navigate(graphId, startDestination, args)

    /** The insets that the nested screens get, from the window's. */
    open fun computeInsets(insetsRect: Rect): Rect = insetsRect

    /**
     * Called from wrapContext. Returns the context unchanged unless a subclass overrides it.
     */
    open fun attachBaseContext(context: Context): Context = context

    override fun wrapContext(context: Context) = attachBaseContext(context)

    /**
     * Does nothing unless a subclass overrides it.
     */
    open fun onRetry() = Unit

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout must contain navContainerId, or the !! throws when the view is created.
        ViewCompat.setOnApplyWindowInsetsListener(view.findViewById(navContainerId)!!) { _, insets ->
            val rect = insets.systemWindowInsets.run { computeInsets(Rect(left, top, right, bottom)) }
            WindowInsetsCompat.Builder(insets).setSystemWindowInsets(Insets.of(rect)).build()
        }
    }
}

/** A screen of a nested flow that shows no back button. */
interface BackButtonExempt

/** Shows the view model's errors. */
fun Fragment.observe(viewModel: BaseViewModel) =
    viewModel.errorEvent.observe(viewLifecycleOwner, Observer { showErrorMessage(R.string.err_default) })
