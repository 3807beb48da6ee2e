/*
 * Runs coroutines in a fragment's view lifecycle scope, so they are cancelled when the view is
 * destroyed.
 */
package app.core.ui.lifecycle

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object LifecycleScopes {
    /** The scope of the fragment's view: what it runs stops with the view. */
    fun scopeOf(fragment: Fragment) = ViewScope(fragment.viewLifecycleOwner.lifecycleScope)

    /**
     * Wraps the scope so that callers can only launch in it.
     */
    class ViewScope(private val scope: CoroutineScope) {
        fun launch(block: suspend CoroutineScope.() -> Unit) = scope.launch(block = block)
    }
}
