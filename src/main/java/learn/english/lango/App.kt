package learn.english.lango

import android.app.Application
import androidx.work.Configuration
import learn.english.lango.di.appModule
import learn.english.lango.workers.AppWorkerFactory
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class App : Application(), Configuration.Provider {
    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@App)
            modules(appModule)
        }
    }

    override fun getWorkManagerConfiguration() = Configuration.Builder().setWorkerFactory(AppWorkerFactory()).build()
}
