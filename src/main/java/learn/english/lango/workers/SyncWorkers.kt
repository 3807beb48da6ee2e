/*
 * Background syncs on WorkManager. Each worker implements sync(), and SyncWorker turns its outcome
 * into a WorkManager Result. Each worker's companion is its Schedule, so callers enqueue or cancel
 * it by name, e.g. SyncUserWorker.sync(workManager). Dependencies are fetched through get() when
 * sync runs.
 */
package learn.english.lango.workers

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.data.repositories.UserRepository
import app.data.repositories.VocabularyRepository
import app.prefs.PrefsDataSource
import core.common.analytics.Analytics
import kotlinx.coroutines.flow.first
import learn.english.lango.workers.base.BaseWorker
import org.koin.core.get
import org.threeten.bp.LocalDate

/** A sync with the backend; it is tried again (three times at most) when the backend can't be reached. */
abstract class SyncWorker(appContext: Context, workerParams: WorkerParameters) : BaseWorker(appContext, workerParams) {
    abstract suspend fun sync()

    /**
     * Every Exception is treated alike, whatever its cause.
     */
    override suspend fun doWork(): Result = try {
        sync()
        Result.success()
    } catch (e: Exception) {
        // runAttemptCount starts at 0, so attempts 0, 1 and 2 retry, and a failure on the fourth
        // run ends as failure.
        if (runAttemptCount < 3) Result.retry() else Result.failure()
    }

    /** Each sync runs once at a time under its unique name, when the network is there. */
    abstract class Schedule(private val name: String, private val worker: Class<out ListenableWorker>) {
        /**
         * Work waits until a connected network is present.
         */
        val constraints: Constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

        /**
         * REPLACE cancels any pending or running work of the same name before enqueueing, so
         * repeated calls leave just one.
         */
        fun sync(workManager: WorkManager) = workManager.enqueueUniqueWork(
            name, ExistingWorkPolicy.REPLACE, OneTimeWorkRequest.Builder(worker).setConstraints(constraints).addTag(name).build()
        )

        /**
         * Cancels by the same unique name.
         */
        fun cancel(workManager: WorkManager) = workManager.cancelUniqueWork(name)
    }
}

/** The account of the stored session. */
class SyncUserWorker(appContext: Context, workerParams: WorkerParameters) : SyncWorker(appContext, workerParams) {
    override suspend fun sync() = get<UserRepository>().syncUser()

    /**
     * The companion is the Schedule, so SyncUserWorker.sync(workManager) enqueues this worker
     * under sync_user.
     */
    companion object : Schedule("sync_user", SyncUserWorker::class.java)
}

/** The words of the day; the day of the sync is kept. */
class SyncWodsWorker(appContext: Context, workerParams: WorkerParameters) : SyncWorker(appContext, workerParams) {
    override suspend fun sync() {
        get<VocabularyRepository>().getWordsOfTheDay()
        // The date is saved only after the fetch returns, so a failed fetch keeps the old date and
        // the work retries.
        get<PrefsDataSource>().setLastWodSyncDate(LocalDate.now())
    }

    companion object : Schedule("sync_wods", SyncWodsWorker::class.java)
}

/** The user's vocabulary; the time of the sync is kept. */
class SyncVocabularyWorker(appContext: Context, workerParams: WorkerParameters) : SyncWorker(appContext, workerParams) {
    override suspend fun sync() {
        get<VocabularyRepository>().getVocabulary()
        // Recorded only when getVocabulary completes without throwing.
        get<PrefsDataSource>().setVocabularySyncDate()
    }

    companion object : Schedule("sync_vocabulary", SyncVocabularyWorker::class.java)
}

/** The user's tags (book genres and article themes). */
class SyncTagsWorker(appContext: Context, workerParams: WorkerParameters) : SyncWorker(appContext, workerParams) {
    override suspend fun sync() {
        get<UserRepository>().getInterests()
    }

    companion object : Schedule("sync_tags", SyncTagsWorker::class.java)
}

/** The analytics' user properties: the account and the app's settings. */
class UpdateUserPropertiesWorker(appContext: Context, workerParams: WorkerParameters) : SyncWorker(appContext, workerParams) {
    override suspend fun sync() {
        val prefs = get<PrefsDataSource>()
        // Values are read when the work runs: user_id is null when currentUser is null, and
        // vibration is the first value the flow emits.
        get<Analytics>().track(
            mapOf(
                "user_id" to get<UserRepository>().currentUser?.id,
                "language" to prefs.getSystemLanguage().name,
                "vibration" to prefs.observeVibrationEnabled().first()
            )
        )
    }

    companion object : Schedule("analytics_user_properties", UpdateUserPropertiesWorker::class.java)
}
