/*
 * Window insets listener for BottomSheetBase. It reads the system bar insets, chooses a bottom
 * inset, and passes them to the host's setBottomPadding.
 */
package app.ui.dialog

import android.os.Build
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class SystemBarInsetsListener(
    private val host: BottomSheetBase,
    private val rootView: View,
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // From API 30 the typed system bar insets are used. Older versions fall back to the
        // deprecated system window insets.
        val systemInsets = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            insets.getInsets(WindowInsetsCompat.Type.systemBars())
        } else {
            insets.systemWindowInsets
        }

        host.run {
            // Root insets also cover the keyboard, so the bottom padding follows the IME
            val rootWindowInsets = if (useRootInsets) ViewCompat.getRootWindowInsets(rootView) else null
            // Root insets are null while the view is not attached. In that case the plain system
            // bar bottom inset is used.
            val bottomInset = if (rootWindowInsets != null) {
                rootWindowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime()
                ).bottom
            } else {
                systemInsets.bottom
            }

            setBottomPadding(
                systemInsets.left, systemInsets.top, systemInsets.right, bottomInset
            )
        }

        // The insets are returned unconsumed, so child views still receive them.
        return insets
    }
}
