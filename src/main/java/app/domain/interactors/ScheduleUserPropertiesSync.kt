/*
 * Schedules the user-properties update worker to run once a day under a fixed unique name, with
 * the worker's own constraints.
 */
package app.domain.interactors

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import core.domain.FlowProvider
import learn.english.lango.workers.UpdateUserPropertiesWorker
import java.util.concurrent.TimeUnit

class ScheduleUserPropertiesSync(
    private val workManager: WorkManager
) : FlowProvider<Unit> {

    fun schedule() {
        workManager.enqueueUniquePeriodicWork(
            "analytics_user_properties_sync",
            ExistingPeriodicWorkPolicy.REPLACE,
            PeriodicWorkRequestBuilder<UpdateUserPropertiesWorker>(1L, TimeUnit.DAYS)
                .setConstraints(UpdateUserPropertiesWorker.constraints)
                .build()
        )
    }

    override operator fun invoke() = schedule()
}
