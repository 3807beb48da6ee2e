/*
 * Backs a debug screen with LiveData for the current environment, an updatable lesson value, the
 * training hack flag and a session count, plus one-shot events. At construction it loads the
 * environment once and binds the other three values to interactor flows. Separate action classes
 * take this view model, call its public interactor properties and write results back into its
 * LiveData or events.
 */
package debugmenu

import androidx.lifecycle.MutableLiveData
import core.common.analytics.Analytics
import lib.core.presentation.livedata.SingleLiveEvent
import core.base.presentation.viewmodel.ViewModel
import kotlinx.coroutines.flow.map
import learn.english.app.Environment
import learn.english.app.domain.factory.ObUserFactory
import app.domain.interactors.CancelAllNotifications
import app.domain.interactors.ChangeEnvironment
import app.domain.interactors.ChangeTrainingHackState
import app.domain.interactors.DeleteAllUserDataInteractor
import app.domain.interactors.FetchRemoteConfigValues
import app.domain.interactors.GetCurrentEnvironment
import app.domain.interactors.GetTrainingHackStateUpdates
import app.domain.interactors.GetUserSessionsFlow
import app.domain.interactors.LogoutUserInteractor
import app.domain.interactors.ScheduleNotificationScheduler
import app.domain.interactors.ScheduleTagsSync
import app.domain.interactors.ScheduleUserPropertiesSync
import app.domain.interactors.ScheduleUserSync
import app.domain.interactors.ScheduleVocabularySync
import app.domain.interactors.ScheduleWodsSync
import learn.english.app.domain.interactors.SetCurrentSystemLanguage
import app.domain.interactors.SignUpAnonymously
import app.domain.interactors.UpdateActiveSessionsAmount
import app.domain.interactors.UpdateUserPremiumState
import app.domain.interactors.UserFlowProvider
import learn.english.app.domain.models.UpdatableLesson

/**
 * Several val parameters are called directly by the action classes, so making them private or
 * renaming them breaks those callers.
 */
internal class DebugMenuViewModel(
		analyticsManager: Analytics,
		signUpAnonymously: SignUpAnonymously,
		deleteAllUserData: DeleteAllUserDataInteractor,
		val getCurrentEnvironment: GetCurrentEnvironment,
		setCurrentSystemLanguage: SetCurrentSystemLanguage,
		val changeEnvironment: ChangeEnvironment,
		val changeTrainingHackState: ChangeTrainingHackState,
		val getTrainingHackStateUpdates: GetTrainingHackStateUpdates,
		scheduleUserSync: ScheduleUserSync,
		scheduleWodsSync: ScheduleWodsSync,
		scheduleVocabularySync: ScheduleVocabularySync,
		scheduleTagsSync: ScheduleTagsSync,
		scheduleUserPropertiesSync: ScheduleUserPropertiesSync,
		val logoutUserInteractor: LogoutUserInteractor,
		updateUserPremiumState: UpdateUserPremiumState,
		getUpdatableUser: UserFlowProvider,
		scheduleNotificationScheduler: ScheduleNotificationScheduler,
		cancelAllNotifications: CancelAllNotifications,
		val getUserSessionsFlow: GetUserSessionsFlow,
		obUserFactory: ObUserFactory,
		fetchRemoteConfigValues: FetchRemoteConfigValues,
		scheduleNotificationSchedulerInteractor: ScheduleNotificationScheduler,
		val updateActiveSessionsAmountInteractor: UpdateActiveSessionsAmount
): ViewModel() {
	val updatableUser = MutableLiveData<UpdatableLesson>()
	/**
	 * Set once in init and again by the environment swap action, so it shows the last switch and
	 * not a fresh read.
	 */
	val environment = MutableLiveData<Environment>()
	val trainingHackState = MutableLiveData<Boolean>()

	val toastEvent = SingleLiveEvent<Unit>()
	val closeEvent = SingleLiveEvent<Unit>()
	/**
	 * Set to Unit by the session-count and environment-swap actions after their work returns,
	 * giving observers a one-shot signal with no data.
	 */
	val actionCompleted = SingleLiveEvent<Unit>()
	val errorEvent = SingleLiveEvent<Unit>()

	val userSessionsCount = MutableLiveData<Int>()

	init {
		// This runs inside launch, so environment has no value until the call returns, and
		// observers must handle that gap.
		launch {
			environment.value = getCurrentEnvironment()
		}
		updatableUser.bindFlow(getUpdatableUser())
		trainingHackState.bindFlow(getTrainingHackStateUpdates())

		// Counts distinct l values, not sessions: sessions whose l values are x, x and y give a
		// set of two, so 2, and an empty list gives 0.
		userSessionsCount.bindFlow(
				// sessions -> set of distinct values -> count
				getUserSessionsFlow().map { sessions -> sessions.map { it.l }.toSet() }.map { it.size }
		)
	}

}
