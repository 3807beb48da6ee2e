/*
 * The ordered onboarding screens. screenAt returns null for any index outside 0 until
 * screens.size, negative ones included, instead of throwing.
 */
package learn.english.lango.domain.entity

import learn.english.lango.domain.model.ScreenData

/** The onboarding: its screens in the order they are shown. */
data class ObFlow(val screens: List<ScreenData>, val identifier: String?) {
    fun screenAt(index: Int): ScreenData? = screens.getOrNull(index)
}
