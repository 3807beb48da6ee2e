/*
 * A DialogFragment base that inflates a given layout and toggles a progress view found by id.
 */
package core.common.presentation.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import learn.english.lango.R

/** A dialog of a layout; a view with the id progressBar shows while loading. */
abstract class BaseDialog(@LayoutRes private val layoutId: Int) : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    fun setLoading(isLoading: Boolean) {
        // Does nothing before the view exists, or when the layout has no progressBar.
        view?.findViewById<View>(R.id.progressBar)?.isVisible = isLoading
    }
}
