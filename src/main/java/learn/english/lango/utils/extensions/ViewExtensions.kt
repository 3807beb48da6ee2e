package learn.english.lango.utils.extensions

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.text.HtmlCompat
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlin.math.roundToInt

fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

/** Changes only the margins that are given. */
fun View.setMargins(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) =
    updateLayoutParams<ViewGroup.MarginLayoutParams> {
        setMargins(left ?: leftMargin, top ?: topMargin, right ?: rightMargin, bottom ?: bottomMargin)
    }

/** One stream of the clicked views. */
fun clicks(vararg views: View): Flow<View> = callbackFlow {
    views.forEach { view -> view.setOnClickListener { trySend(it) } }
    awaitClose { views.forEach { it.setOnClickListener(null) } }
}

/** Coroutines of the fragment's view, cancelled when the view is destroyed. */
fun Fragment.fragmentScope(): CoroutineScope = viewLifecycleOwner.lifecycleScope

/** HTML text whose links open when tapped. */
fun TextView.setLinkText(html: String) {
    text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
    movementMethod = LinkMovementMethod.getInstance()
}

fun Fragment.showErrorMessage(@StringRes message: Int) =
    Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()

/** The base context's configuration with the given night mode (Configuration.UI_MODE_NIGHT_*). */
fun applyConfiguration(wrapper: ContextThemeWrapper, base: Context, nightMode: Int) =
    wrapper.applyOverrideConfiguration(Configuration(base.resources.configuration).apply {
        uiMode = nightMode or (uiMode and Configuration.UI_MODE_NIGHT_MASK.inv())
    })
