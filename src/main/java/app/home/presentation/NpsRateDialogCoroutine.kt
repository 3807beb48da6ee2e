/*
 * Waits three seconds, then shows the NPS rating dialog through the fragment's child fragment
 * manager.
 */
package app.home.presentation

import app.rating.dialog.NpsRateDialog
import app.rating.dialog.show
import kotlinx.coroutines.delay
import learn.english.lango.presentation.home.HomeFragment

internal suspend fun HomeFragment.showNpsRateDialog() {
        delay(3000)
        NpsRateDialog.show(childFragmentManager)
    }
