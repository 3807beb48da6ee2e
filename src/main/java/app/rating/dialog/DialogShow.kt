/*
 * Shows a new instance of each rating dialog from its companion, tagged with the dialog's class
 * name.
 */
package app.rating.dialog

import androidx.fragment.app.FragmentManager

fun RateUsDialog.Companion.show(fragmentManager: FragmentManager) = RateUsDialog().show(fragmentManager, "RateUsDialog")

fun NpsRateDialog.Companion.show(fragmentManager: FragmentManager) = NpsRateDialog().show(fragmentManager, "NpsRateDialog")
