package learn.english.lango.workers.base

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import org.koin.core.KoinComponent

/** A worker whose work suspends; the app's WorkerFactory or Koin hands it its dependencies. */
abstract class BaseWorker(appContext: Context, workerParams: WorkerParameters) : CoroutineWorker(appContext, workerParams), KoinComponent
