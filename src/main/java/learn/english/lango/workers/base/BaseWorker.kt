package learn.english.lango.workers.base

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/** A worker whose work suspends; the app's WorkerFactory hands it its dependencies. */
abstract class BaseWorker(appContext: Context, workerParams: WorkerParameters) : CoroutineWorker(appContext, workerParams)
