/*
 * Maps a worker class name from WorkManager to a constructor call, with the last argument taken
 * from Koin through get().
 */
package learn.english.lango.workers

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import org.koin.core.KoinComponent
import org.koin.core.get

/** Builds the app's workers with their dependencies from Koin. */
class AppWorkerFactory : WorkerFactory(), KoinComponent {
    /**
     * For an unknown name it returns null, and WorkManager then falls back to its default factory,
     * which builds the worker by reflection.
     */
    override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker? =
        when (workerClassName) {
            // The name is read from the class itself, so a rename keeps this match working.
            SelectLessonWorker::class.java.name -> SelectLessonWorker(appContext, workerParameters, get())
            SyncExercisesProgressWorker::class.java.name -> SyncExercisesProgressWorker(appContext, workerParameters, get())
            DownloadChaptersWorker::class.java.name -> DownloadChaptersWorker(appContext, workerParameters, get())
            else -> null
        }
}
