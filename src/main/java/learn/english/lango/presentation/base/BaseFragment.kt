package learn.english.lango.presentation.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.LayoutRes
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment

/** A screen whose layout is inflated in the context of wrapContext and that hears the window insets. */
abstract class BaseFragment(@LayoutRes layoutId: Int) : Fragment(layoutId) {

    open fun wrapContext(context: Context): Context = context

    open fun onInsetsChanged(left: Int, top: Int, right: Int, bottom: Int) = Unit

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater =
        super.onGetLayoutInflater(savedInstanceState).let { it.cloneInContext(wrapContext(it.context)) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            insets.systemWindowInsets.run { onInsetsChanged(left, top, right, bottom) }
            insets
        }
        ViewCompat.requestApplyInsets(view)
    }
}
