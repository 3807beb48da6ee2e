/*
 * Lists the goal levels from A2 to C1, each with title, subtitle and picture resources and the
 * lowercase name that analytics sends.
 */
package learn.english.lango.domain.model.onboarding

import learn.english.lango.R

/** The level the user wants to reach. */
enum class TargetLevel(val titleRes: Int, val subtitleRes: Int, val drawableRes: Int, val analyticsTitle: String) {
    /**
     * analyticsTitle is the constant's name in lowercase, so B1 gives "b1".
     */
    A2(R.string.target_level_a2_title, R.string.target_level_a2_subtitle, R.drawable.img_target_level_a2, "a2"),
    B1(R.string.target_level_b1_title, R.string.target_level_b1_subtitle, R.drawable.img_target_level_b1, "b1"),
    B2(R.string.target_level_b2_title, R.string.target_level_b2_subtitle, R.drawable.img_target_level_b2, "b2"),
    C1(R.string.target_level_c1_title, R.string.target_level_c1_subtitle, R.drawable.img_target_level_c1, "c1")
}
