/*
 * Resets the app to a first-run state on the Default dispatcher. It clears user data and NPS
 * state, lets onboarding show again, cancels the sync, user-properties and notification-scheduling
 * workers, and finally cancels pending notifications. The steps run in sequence, so an exception
 * stops every later one.
 */
package app.domain.interactors

import torravel.tech.workers.ScheduleNotificationsWorker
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
import notifications.NotificationsProvider

/**
 * Удаляет данные пользователя и настройки приложения, отменяет нотификации
 */
class DeleteAllUserDataInteractor(
    private val appContext: Context,
    private val userRepository: UserRepository,
    private val obRepository: ObRepository,
    private val workManager: WorkManager,
    private val npsManager: NpsManager
) {

    suspend operator fun invoke() = withContext(Dispatchers.Default) {

        // 1) Удаляем данные юзера
        userRepository.clearUserData()

        // 2) Обнуляем состояние NPS
        npsManager.reset()

        // 3) Позволяем пользователю еще раз увидеть OB
        obRepository.clearShowOnboarding()

        // 4) Отменяем воркеры синхронизации
        SyncUserWorker.cancel(workManager)
        SyncWodsWorker.cancel(workManager)
        SyncVocabularyWorker.cancel(workManager)
        SyncTagsWorker.cancel(workManager)

        // 5) Отменяем синхронизацию свойств пользователя
        UpdateUserPropertiesWorker.cancel(workManager)

        // 6) Нотификации
        ScheduleNotificationsWorker.cancel(WorkManager.getInstance(appContext))

        // 7) Убиваем все отложенные нотификации
        NotificationsProvider.instance!!.cancelAll()
    }
}
