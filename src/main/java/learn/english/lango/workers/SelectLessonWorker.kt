/*
 * Selects a lesson through the interactor once the network constraint is met, and reports the
 * outcome as a work result.
 */
package learn.english.lango.workers

import android.content.Context
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.WorkerParameters
import app.domain.interactors.SelectLessonInteractor
import learn.english.lango.workers.base.BaseWorker

class SelectLessonWorker(
        appContext: Context,
        workerParams: WorkerParameters,
        private val selectLesson: SelectLessonInteractor
) : BaseWorker(appContext, workerParams) {

        companion object {
                val constraints: Constraints = Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
        }

        override suspend fun doWork(): Result {

                // An absent key yields the default -1, so a missing lesson_id reaches the
                // interactor as null; a stored -1 is treated the same way.
                val lessonId = inputData.getInt("lesson_id", -1).let {
                        if (it == -1) null else it
                }

                return try {
                        selectLesson(lessonId)
                        Result.success()
                } catch (exception: Exception) {
                        // Exceptions map to failure, not retry, so WorkManager will not rerun this
                        // request.
                        Result.failure()
                }
        }
}
