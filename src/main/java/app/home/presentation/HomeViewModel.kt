/*
 * Runs home screen startup. On creation it forwards each rate-us trigger key to the NPS manager
 * and enqueues the library download, user sync and notification scheduling work. Each call to
 * scheduleStartActions then emits at most one start action: the rate-us prompt, a downloaded or
 * available update, or the NPS show action. These go through LiveEvent fields that the screen
 * observes. postAction, sendAction, post and dispatch all push a HomeAction into the same actions
 * event.
 */
package app.home.presentation

import androidx.work.ExistingPeriodicWorkPolicy
import torravel.tech.workers.ScheduleNotificationsWorker
import core.common.analytics.Analytics
import app.core.livedata.LiveEvent
import core.common.presentation.base.BaseViewModel
import app.domain.interactors.GetLibraryTypeUseCase
import app.domain.interactors.RateUsTriggersFlowUseCase
import app.domain.interactors.ShouldShowPaymentOnStartUseCase
import app.domain.interactors.WordsCountForTrainingUseCase
import learn.english.lango.presentation.home.navigation.HomeAction
import androidx.lifecycle.viewModelScope
import androidx.work.WorkManager
import learn.english.lango.workers.DownloadLibraryWorker
import learn.english.lango.workers.SyncUserWorker
import app.nps.NpsManager
import app.store.update.AppUpdatesManager
import app.store.update.UpdateStatus
import common.utils.toShowAction
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import tech.torravel.npscore.models.ShowAction

internal class HomeViewModel(
    private val getRateUsTriggersFlow: RateUsTriggersFlowUseCase,
    private val updatesManager: AppUpdatesManager,
    internal val analyticsManager: Analytics,
    internal val getWordsCountForTraining: WordsCountForTrainingUseCase,
    private val npsManager: NpsManager,
    private val shouldShowPaymentOnStart: ShouldShowPaymentOnStartUseCase,
    getLibraryType: GetLibraryTypeUseCase,
    workManager: WorkManager
) : BaseViewModel() {
    /**
     * Set only after the NPS show action has been posted. While it is false, every call repeats
     * the checks, so an update prompt can appear again on a later call.
     */
    private var startActionsDone: Boolean = false

    /**
     * Limits the rate-us prompt to once per view model instance, even though it returns before
     * startActionsDone is set.
     */
    private var rateUsShown: Boolean = false

    val libraryType = getLibraryType()
    val actions = LiveEvent<HomeAction>()
    val selectedCourseId = LiveEvent<Int>()
    val showAction = LiveEvent<ShowAction>()

    init {
        getRateUsTriggersFlow()
            .onEach { npsManager.trackEvent(it.key) }
            .launchIn(viewModelScope)
        DownloadLibraryWorker.enqueueInitial(workManager)
        // The account of a session stored on the device, from the backend.
        SyncUserWorker.sync(workManager)
        // KEEP leaves an already scheduled periodic job in place, so creating the view model again
        // does not reset its schedule.
        ScheduleNotificationsWorker.schedule(workManager, ExistingPeriodicWorkPolicy.KEEP)
    }

    fun scheduleStartActions() = launch {
        if (startActionsDone) return@launch
        val shouldShowPayment = shouldShowPaymentOnStart()
        // For example, if payment is due, the first call shows rate-us and returns. The second
        // call skips rate-us and moves on to the update checks.
        if (shouldShowPayment && !rateUsShown) {
            rateUsShown = true
            actions.setValue(HomeAction.ShowRateUsAction)
            return@launch
        }

        // The update status is requested anew for each check.
        when {
            updatesManager.getUpdateStatus() is UpdateStatus.Downloaded -> {
                actions.setValue(HomeAction.UpdateDownloadedAction)
                return@launch
            }

            updatesManager.getUpdateStatus() is UpdateStatus.Available -> {
                actions.setValue(HomeAction.UpdateAvailableAction)
                return@launch
            }

            else -> {
                // no-op
            }
        }

        post(showAction, toShowAction(npsManager.getState()))
        startActionsDone = true
    }

    fun postAction(action: HomeAction) {
        actions.setValue(action)
    }

    fun sendAction(action: HomeAction) = postAction(action)

    fun post(action: HomeAction) = postAction(action)

    fun dispatch(action: HomeAction) = postAction(action)
}
