package learn.english.lango.di

import app.data.network.mapper.ScreenListFromApiMapper
import app.data.network.mapper.ScreenListToApiMapper
import app.data.repositories.ObRepository
import app.prefs.PrefsDataSource
import app.prefs.PrefsDataSourceImpl
import app.store.availability.AvailabilityChecker
import app.store.availability.GoogleAvailabilityChecker
import com.google.gson.Gson
import learn.english.lango.data.Settings
import learn.english.lango.data.network.LangoApi
import learn.english.lango.data.network.exception.RetrofitExceptionInterceptor
import learn.english.lango.presentation.gdpr.GdprViewModel
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Every class that the screens resolve. */
val appModule = module {
    single { Gson() }
    single { Settings(androidContext()) }
    single<PrefsDataSource> { PrefsDataSourceImpl(androidContext(), get(), get(), get()) }
    single<AvailabilityChecker> { GoogleAvailabilityChecker() }

    single {
        Retrofit.Builder()
            .baseUrl(get<PrefsDataSource>().getEnvironment().baseUrl)
            .client(OkHttpClient.Builder().addInterceptor(RetrofitExceptionInterceptor()).build())
            .addConverterFactory(GsonConverterFactory.create(get()))
            .build()
            .create(LangoApi::class.java)
    }

    single { ScreenListFromApiMapper() }
    single { ScreenListToApiMapper() }

    single { ObRepository(get(), get(), get()) }

    viewModel { GdprViewModel(get(), get()) }
}
