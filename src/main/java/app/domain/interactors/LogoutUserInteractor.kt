/*
 * Logs the user out on the IO dispatcher. It first clears the user, NPS and Ob data through their
 * repositories and manager. It then calls sync on five worker types, cancels the unique
 * notification-scheduling work, and finally clears the analytics tracker's data. The steps run one
 * after another, so an exception stops every step after it.
 */
package app.domain.interactors

import analytics.core.tracker.LangoTracker
import android.content.Context
import androidx.work.WorkManager
import app.data.repositories.ObRepository
import app.data.repositories.UserRepository
import app.nps.NpsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import learn.english.lango.workers.SyncTagsWorker
import learn.english.lango.workers.SyncUserWorker
import learn.english.lango.workers.SyncVocabularyWorker
import learn.english.lango.workers.SyncWodsWorker
import learn.english.lango.workers.UpdateUserPropertiesWorker
import torravel.tech.workers.ScheduleNotificationsWorker

class LogoutUserInteractor(
    private val appContext: Context,
    private val userRepository: UserRepository,
    private val obRepository: ObRepository,
    private val workManager: WorkManager,
    private val npsManager: NpsManager
) {

    suspend operator fun invoke() = withContext(Dispatchers.IO) {
        userRepository.clearUser()
        npsManager.clearUser()
        obRepository.clearObData()
        // Each sync call receives the injected WorkManager. The cancellation below instead gets
        // its WorkManager instance from appContext.
        SyncUserWorker.sync(workManager)
        SyncWodsWorker.sync(workManager)
        SyncVocabularyWorker.sync(workManager)
        SyncTagsWorker.sync(workManager)
        UpdateUserPropertiesWorker.sync(workManager)
        // This cancels by the unique work name that the periodic notification work was enqueued under.
        WorkManager.getInstance(appContext).cancelUniqueWork(ScheduleNotificationsWorker.WORK_NAME)

        // The !! throws a NullPointerException if the tracker is null. Invoke then fails after all
        // clearing, syncing and cancelling above have already run.
        LangoTracker.tracker!!.clearData()
    }

}
