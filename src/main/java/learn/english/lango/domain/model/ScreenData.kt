/*
 * Describes one onboarding step and is parcelable, so it can travel in arguments and saved state.
 * Derived getters tell whether the step carries products and whether it is a paywall.
 */
package learn.english.lango.domain.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** One screen of the onboarding flow as the backend lists it. */
@Parcelize
data class ScreenData(
    val screen: ObScreen,
    val position: Int = 0,
    val isRequired: Boolean = false,
    val isSkippable: Boolean = false,
    val productsIds: List<String>? = null,
    val tags: Set<String>? = null,
    val config: ScreenConfig? = null
) : Parcelable {
    /** The screen comes with its own paywall products, not only its place in the flow. */
    val hasData get() = !productsIds.isNullOrEmpty()
    val obScreen get() = screen
    /**
     * Decided only by the identifier's prefix, not by productsIds.
     */
    val isPaywall get() = screen.identifier.startsWith("ps_")
}
