package learn.english.lango.di

import app.store.availability.AvailabilityChecker
import app.store.availability.GoogleAvailabilityChecker
import learn.english.lango.data.Settings
import learn.english.lango.presentation.gdpr.GdprViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** Every class that the screens resolve. */
val appModule = module {
    single { Settings(androidContext()) }
    single<AvailabilityChecker> { GoogleAvailabilityChecker() }
    viewModel { GdprViewModel() }
}
