/*
 * Android extensions used across the app: dp conversion, margin and padding updates that keep the
 * sides not given, click streams as Flows, HTML text, theme and night-mode configuration, fades,
 * list defaults, localized map lookup, and binding a BaseViewModel's events to a fragment's
 * navigation. Many functions only forward to another one here, so a change to the target changes
 * every function that calls it. All dp conversion uses the system display density rather than a
 * context's, so it ignores any density a context overrides.
 */
package learn.english.lango.utils.extensions

import android.animation.TimeInterpolator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Paint
import android.os.SystemClock
import android.text.Spanned
import android.transition.Transition
import android.transition.TransitionManager
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.StyleRes
import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size
import androidx.activity.addCallback
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import core.common.presentation.base.BaseViewModel
import learn.english.lango.R
import learn.english.lango.presentation.base.BaseFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flow
import kotlin.math.roundToInt

/**
 * Rounded to the nearest pixel: at density 2.75, 12 dp gives 33 px.
 */
fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

/** Changes only the margins that are given. */
fun View.setMargins(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) =
    updateLayoutParams<ViewGroup.MarginLayoutParams> {
        // Null keeps the current margin; the view's layout params must be MarginLayoutParams, or
        // the cast in updateLayoutParams throws.
        setMargins(left ?: leftMargin, top ?: topMargin, right ?: rightMargin, bottom ?: bottomMargin)
    }

/** One stream of the clicked views. */
fun clicks(vararg views: View): Flow<View> = callbackFlow {
    // Collecting replaces each view's click listener, and the end of collection sets it to null,
    // so any listener set before is gone.
    views.forEach { view -> view.setOnClickListener { trySend(it) } }
    awaitClose { views.forEach { it.setOnClickListener(null) } }
}

/** Coroutines of the fragment's view, cancelled when the view is destroyed. */
fun Fragment.fragmentScope(): CoroutineScope = viewLifecycleOwner.lifecycleScope

/** HTML text whose links open when tapped. */
fun TextView.setLinkText(html: String) {
    // Legacy mode separates block elements with blank lines; the movement method makes the link
    // spans react to taps.
    text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
    movementMethod = LinkMovementMethod.getInstance()
}

fun Fragment.showErrorMessage(@StringRes message: Int) =
    Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()

/** The base context's configuration with the given night mode (Configuration.UI_MODE_NIGHT_*). */
fun applyConfiguration(wrapper: ContextThemeWrapper, base: Context, nightMode: Int) =
    wrapper.applyOverrideConfiguration(Configuration(base.resources.configuration).apply {
        // Clears the night bits of the copied uiMode and ORs in the given mode, keeping the type
        // bits: TYPE_NORMAL with NIGHT_YES and NIGHT_NO given becomes TYPE_NORMAL with NIGHT_NO.
        uiMode = nightMode or (uiMode and Configuration.UI_MODE_NIGHT_MASK.inv())
    })

/**
 * Unlike the Int version, this one is not rounded.
 */
fun dpToPx(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
val Int.dp get() = dpToPx(this)
val Float.dp get() = dpToPx(this)
fun Int.toPx() = dpToPx(this)
/**
 * Renamed on the JVM, since it would otherwise share the signature of dpToPx(Int).
 */
@JvmName("intDpToPx")
fun Int.dpToPx() = dpToPx(this)

fun View.updateMargins(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) =
    setMargins(left, top, right, bottom)

fun View.clicks(): Flow<View> = clicks(this)

/** Passes a value on and drops the ones that follow it within the window. */
fun <T> Flow<T>.throttleFirst(windowMillis: Long): Flow<T> = flow {
    // 0 means nothing has passed yet; the state lives in each collection, so every collector
    // throttles on its own.
    var last = 0L
    collect { value ->
        val now = SystemClock.elapsedRealtime()
        // Example: window 500 with values at 1000, 1300 and 1600 ms: 1000 passes, 1300 is 300
        // later and is dropped, 1600 is 600 later and passes.
        if (last == 0L || now - last >= windowMillis) {
            last = now
            emit(value)
        }
    }
}

fun Fragment.getCoroutineScope(): CoroutineScope = fragmentScope()

/** No dialog shows over the activity in the given fragment manager and it isn't finishing. */
fun Activity.isOnTop(fragmentManager: FragmentManager) =
    !isFinishing && fragmentManager.fragments.none { it is DialogFragment && it.isVisible }

fun View.showWithAlphaAnim(duration: Long = 200, interpolator: TimeInterpolator? = null) {
    // Alpha is set to 0 before the view turns visible, so it never shows at full opacity before
    // the fade.
    alpha = 0f
    isVisible = true
    animate().alpha(1f).setDuration(duration).setInterpolator(interpolator).withEndAction(null)
}

fun View.hideWithAlphaAnim(duration: Long = 200, interpolator: TimeInterpolator? = null) {
    // The view stays visible, and takes its space, until the fade ends.
    animate().alpha(0f).setDuration(duration).setInterpolator(interpolator).withEndAction { isVisible = false }
}

/**
 * Not attached by default, so the caller adds the view itself.
 */
fun ViewGroup.inflate(@LayoutRes layout: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layout, this, attachToRoot)

fun Context.getDrawableCompat(@DrawableRes id: Int) = ContextCompat.getDrawable(this, id)

/** The base context's configuration in the light theme. */
fun adjustConfiguration(wrapper: ContextThemeWrapper, base: Context) =
    applyConfiguration(wrapper, base, Configuration.UI_MODE_NIGHT_NO)

fun View.updateMargin(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) =
    setMargins(left, top, right, bottom)

fun dp(value: Int) = dpToPx(value)
fun dp(value: Float) = dpToPx(value)
fun dpToPxFloat(value: Float) = dpToPx(value)
val Int.dpInt get() = dpToPx(this)

/** A list that keeps its size and draws no change animations. */
fun RecyclerView.applyDefaults() = configureList()

/** A horizontal list that draws no over-scroll glow. */
fun RecyclerView.defaultHorizontalEffect() {
    // Only turns off the glow, unlike configureList.
    overScrollMode = View.OVER_SCROLL_NEVER
}

fun RecyclerView.configureList() {
    // Fixed size keeps item changes from measuring the list again, and a null animator draws no
    // change animations.
    setHasFixedSize(true)
    itemAnimator = null
    overScrollMode = View.OVER_SCROLL_NEVER
}

/** The code of the language the app shows its texts in. */
fun Context.currentLanguage(): String = resources.configuration.locales[0].language

/** The text for the language, else the English one, else any. */
fun Map<String, String>.getLocalizedName(language: String) = get(language) ?: get("en") ?: values.firstOrNull().orEmpty()

/**
 * The scope of the fragment's view, cancelled when the view is destroyed.
 */
val Fragment.viewLifecycleScope get() = viewLifecycleOwner.lifecycleScope

/** The colour the theme gives the attribute. */
fun Context.themeColor(@AttrRes attr: Int): Int = TypedValue().let {
    theme.resolveAttribute(attr, it, true)
    // A reference to a colour resource is read through ContextCompat; a colour given directly is
    // taken from data.
    if (it.resourceId != 0) ContextCompat.getColor(this, it.resourceId) else it.data
}

/** HTML text as styled text. */
fun String.toSpanned(): Spanned = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)

/**
 * Null keeps the current padding; left and right are absolute sides, not start and end.
 */
fun View.applyPadding(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) =
    setPadding(left ?: paddingLeft, top ?: paddingTop, right ?: paddingRight, bottom ?: paddingBottom)

fun View.applyMargins(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) =
    setMargins(left, top, right, bottom)

/** One stream of the clicked views. */
fun Array<View>.asFlow(): Flow<View> = clicks(*this)

/**
 * The next layout changes in this group animate with the transition.
 */
fun ViewGroup.beginTransition(transition: Transition) = TransitionManager.beginDelayedTransition(this, transition)

/**
 * Adding targets limits the transition to the views with those ids.
 */
fun Transition.addTargets(@IdRes vararg ids: Int) = apply { ids.forEach { addTarget(it) } }

/**
 * True when some installed activity can handle the intent.
 */
fun Intent.canResolve(context: Context) = resolveActivity(context.packageManager) != null

/**
 * Throws ActivityNotFoundException when no app opens the URL; canResolve can check that first.
 */
fun Context.openUrl(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

fun viewScope(fragment: Fragment) = fragment.viewLifecycleScope

/** An email to support, with the user's id when there is one. */
fun createSupportIntent(userId: String?, email: String) = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))
    .putExtra(Intent.EXTRA_TEXT, userId?.let { "User id: $it" }.orEmpty())

/** The view model's navigation, way back and errors, joined to this screen. */
fun Fragment.bindViewModel(viewModel: BaseViewModel) {
    // Observing with viewLifecycleOwner ties each observer to the view, so a rebuilt view observes
    // again without earlier observers piling up.
    viewModel.navigationEvent.observe(viewLifecycleOwner) { findNavController().navigate(it) }
    viewModel.backEvent.observe(viewLifecycleOwner) { findNavController().navigateUp() }
    // Every error shows the default message; catchErrorAnd lets a handler choose instead.
    viewModel.errorEvent.observe(viewLifecycleOwner) { showErrorMessage(R.string.err_default) }
}

/** As bindViewModel, and the back press goes to onBackPressed where the screen allows it. */
fun BaseFragment.bindOnBackEvent(viewModel: BaseViewModel) {
    // Call once per view: each call adds observers and a back callback tied to the view's
    // lifecycle.
    bindViewModel(viewModel)
    // The callback takes every back press while the view lives; when isBackAllowed is false, the
    // press is used up and nothing else handles it.
    requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) { if (isBackAllowed()) onBackPressed() }
}

val Int.dimPx get() = dpToPx(this)

fun View.setUpPadding(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) =
    applyPadding(left, top, right, bottom)

fun fadeIn(view: View, duration: Long = 200) {
    // A view already fully shown is left alone, so the fade does not restart from alpha 0.
    if (view.isVisible && view.alpha == 1f) return
    view.showWithAlphaAnim(duration)
}

/** The text with its HTML tags taken out. */
fun String.toPlainText() = toSpanned().toString()

fun Fragment.findNavControllerSafety() = findNavController()

/** The MD5 hash of the text in hex. */
fun String.md5() = java.security.MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }

fun getColorCompat(context: Context, @androidx.annotation.ColorRes color: Int) = ContextCompat.getColor(context, color)

fun CharSequence.toSpannableString() = android.text.SpannableString(this)

fun CharSequence.toSpannable(): android.text.Spannable = toSpannableString()

/** The whole text struck through. */
fun android.text.Spannable.strikeThrough() = setSpan(android.text.style.StrikethroughSpan(), 0, length, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

/**
 * Strikes the whole text through.
 */
fun android.text.Spannable.setSpanStyle() = strikeThrough()

/** The text with its placeholder %name% (or {name}) replaced. */
fun CharSequence.replacePlaceholder(value: String, name: String) = toString().replace("%$name%", value).replace("{$name}", value)

fun String.asHtml() = toSpanned()

fun Fragment.bindBaseViewModel(viewModel: BaseViewModel) = bindViewModel(viewModel)

fun String.fromHtml() = toSpanned()

/**
 * Looks up the language, then English, then any value, then gives an empty string.
 */
fun Map<String, String>.localize(language: String) = getLocalizedName(language)

fun glideWith(view: View) = Glide.with(view)

fun Context.resolveColor(@AttrRes attr: Int) = themeColor(attr)

fun View.applyPadding(topPadding: Int) = applyPadding(top = topPadding)

fun Context.color(@ColorRes id: Int) = ContextCompat.getColor(this, id)

/**
 * The wrapper lays the style over the context's own theme.
 */
fun Context.withTheme(@StyleRes style: Int): Context = ContextThemeWrapper(this, style)

/** A burst of confetti from the given point. */
fun KonfettiView.burstConfetti(centerX: Float, centerY: Float) = build()
    .addColors(resources.getIntArray(R.array.konfetti_colors).toList())
    .setSpeed(1f, 10f)
    .setDirection(0.0, 360.0)
    .setTimeToLive(1500L)
    .addShapes(Shape.Square)
    .addSizes(Size(8))
    .setPosition(centerX, centerY)
    .burst(200)

fun Map<String, String>.localized(language: String) = getLocalizedName(language)

/**
 * The mask is applied before the comparison, since named infix calls bind tighter than ==.
 */
fun Context.isDarkTheme() = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

/**
 * Renamed on the JVM, since it would otherwise share the signature of dp(Int).
 */
@JvmName("intDp")
fun Int.dp() = dpToPx(this)

fun createPaint(antiAlias: Boolean) = Paint().apply { isAntiAlias = antiAlias }

/**
 * Renamed on the JVM, since it would otherwise share the signature of dpToPx(Float).
 */
@JvmName("floatDpToPx")
fun Float.dpToPx() = dpToPx(this)

fun View.click() = clicks()

fun View.setPaddings(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) = applyPadding(left, top, right, bottom)

fun View.updatePaddings(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) = applyPadding(left, top, right, bottom)

fun ViewGroup.beginDelayedTransition(transition: Transition) = TransitionManager.beginDelayedTransition(this, transition)

fun Transition.addTargets(vararg views: View) = apply { views.forEach { addTarget(it) } }

/**
 * Left plus right padding, in pixels.
 */
val View.horizontalPadding get() = paddingLeft + paddingRight

fun <T> Flow<T>.throttleClicks(windowMillis: Long) = throttleFirst(windowMillis)
