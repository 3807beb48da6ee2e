/*
 * Base class for bottom-sheet dialog fragments that inflate a given layout, draw edge to edge and
 * pad their content by the window insets. onViewCreated installs a SystemBarInsetsListener, which
 * calls setBottomPadding on each inset pass. Subclasses override setBottomPadding to pad a
 * different view. onCreateDialog builds a BottomSheetDialog whose window, once attached, stops
 * fitting system windows. The coordinator and container then do not pad themselves, which leaves
 * the padding to the listener.
 */
package app.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import learn.english.lango.utils.extensions.themeColor
import learn.english.lango.R

abstract class BottomSheetBase(
    @LayoutRes val layoutId: Int,
    val useRootInsets: Boolean = false,
    private val needToClearBackground: Boolean = false
) : BottomSheetDialogFragment() {
    /**
     * The default changes only the bottom padding of the fragment view and keeps its current left,
     * top and right padding. The left, top and right arguments are ignored.
     */
    open fun setBottomPadding(
        left: Int, top: Int, right: Int, bottom: Int
    ) {
        view?.run {
            setPadding(paddingLeft, paddingTop, paddingRight, bottom)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewCompat.setOnApplyWindowInsetsListener(view,
            SystemBarInsetsListener(this, view)
        )
        // Asks for a fresh inset pass so the new listener runs at least once, even if insets were
        // already dispatched.
        view.requestApplyInsets()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : BottomSheetDialog(requireContext(), theme) {
            override fun onAttachedToWindow() {
                super.onAttachedToWindow()
                window?.run {
                    WindowCompat.setDecorFitsSystemWindows(
                        this, false
                    )
                    findViewById<View>(R.id.coordinator)?.run {
                        fitsSystemWindows = false
                    }
                    findViewById<View>(R.id.container)?.run {
                        fitsSystemWindows = false
                    }

                    navigationBarColor = requireContext().themeColor(R.attr.colorSurface)
                    // When the flag is set, the sheet's own background is removed. Only what the
                    // inflated layout draws stays visible.
                    if (needToClearBackground) findViewById<View>(R.id.design_bottom_sheet)?.background = null
                }
            }
        }
    }
}
