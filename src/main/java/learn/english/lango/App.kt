/*
 * Starts the app. It starts Koin with appModule and hands the tracker and the notifications
 * provider their instances. It then applies the stored appearance as the night mode for the life
 * of the process, and gives WorkManager the app's worker factory.
 */
package learn.english.lango

import analytics.core.tracker.LangoTracker
import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import androidx.work.Configuration
import app.prefs.PrefsDataSource
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import learn.english.lango.domain.model.AppearanceMode
import learn.english.lango.di.appModule
import learn.english.lango.workers.AppWorkerFactory
import org.koin.android.ext.koin.androidContext
import notifications.NotificationsProvider
import org.koin.core.context.startKoin

class App : Application(), Configuration.Provider {
    override fun onCreate() {
        super.onCreate()
        val koin = startKoin {
            androidContext(this@App)
            modules(appModule)
        }.koin
        // Assigned right after Koin starts, so these get() calls need bindings in appModule or
        // startup fails.
        LangoTracker.tracker = koin.get()
        NotificationsProvider.instance = koin.get()
        // The appearance the user chose, at the start and each time it changes.
        MainScope().launch {
            // MainScope is not cancelled here, so this collection runs on the main thread for the
            // whole process.
            koin.get<PrefsDataSource>().observeAppearanceMode().collect { AppCompatDelegate.setDefaultNightMode(it.nightMode) }
        }
    }

    override fun getWorkManagerConfiguration() = Configuration.Builder().setWorkerFactory(AppWorkerFactory()).build()
}

/** The night mode that shows the appearance. */
val AppearanceMode.nightMode
    get() = when (this) {
        AppearanceMode.LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
        AppearanceMode.DARK -> AppCompatDelegate.MODE_NIGHT_YES
        AppearanceMode.SYSTEM -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
    }
