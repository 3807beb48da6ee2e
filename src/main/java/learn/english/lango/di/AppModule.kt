/*
 * Declares the app's Koin graph. A single is created on first lookup and then shared, a factory
 * makes a new instance per lookup, and a viewModel is tied to the owner that requests it. Each
 * get() resolves an argument by its declared type when the definition runs, so declaration order
 * does not matter, but every requested type needs a matching definition in a loaded module.
 * Definitions with lambda parameters, such as (lessonId: Int), take the values the caller passes
 * with parametersOf, in that order and with those types.
 */
package learn.english.lango.di

import app.core.common.presentation.onboarding.OnboardingViewModel
import app.base.BillingViewModel
import app.core.main.presentation.auth.forgotpassword.ForgotPasswordViewModel
import app.domain.interactors.GetLibraryTypeUseCase
import app.domain.interactors.RateUsTriggersFlowUseCase
import app.domain.interactors.ShouldShowPaymentOnStartUseCase
import app.domain.interactors.WordsCountForTrainingUseCase
import app.home.presentation.HomeViewModel
import app.nps.NpsManager
import app.purchases.data.BillingManagerImpl
import app.purchases.domain.BillingManager
import app.rating.dialog.NpsFinalViewModel
import app.store.review.InAppReviewManager
import app.store.review.ReviewManager
import app.store.update.AppUpdatesManager
import app.store.update.InAppUpdateManager
import app.data.network.mapper.TagFromApiMapper
import app.data.network.mapper.DayOfWeekToApiMapper
import app.data.network.mapper.PurchaseToApiMapper
import app.data.network.mapper.SignUpAnonymouslyDataToApiMapper
import app.data.network.mapper.ScreenListFromApiMapper
import app.data.network.mapper.ScreenListToApiMapper
import app.data.repositories.ObRepository
import app.data.repositories.CoursesRepository
import app.di.definitions.CourseListViewModelDefinition
import app.domain.interactors.SelectLessonInteractor
import app.domain.interactors.CompleteLessonInteractor
import androidx.work.WorkManager
import learn.english.lango.utils.SpeechManager
import app.data.repositories.VocabularyRepository
import app.data.repositories.ContentRepository
import app.domain.interactors.ToggleBookmarkForContentInteractor
import learn.english.lango.presentation.home.library.LibraryViewModel
import learn.english.lango.presentation.home.library.v2.LibraryViewModel as LibraryViewModelV2
import learn.english.lango.presentation.home.library.category.LibraryCategoryViewModel
import learn.english.lango.domain.model.LibraryCategoryType
import learn.english.lango.presentation.book.BookDetailsViewModel
import learn.english.lango.presentation.book.v2.BookDetailsViewModel as BookDetailsViewModelV2
import app.domain.interactors.UpdateBookLastReadChapterInteractor
import app.core.shared.domain.interactors.GetChapterDetailsInteractor
import library.LibraryRepository
import learn.english.lango.common.SessionClock
import app.domain.interactors.GetNextChapterIdInteractor
import app.domain.interactors.VocabularyItemInteractor
import learn.english.lango.domain.model.ReaderContentParams
import reader.ui.ReaderViewModel
import learn.english.lango.presentation.home.vocabulary.VocabularyViewModel
import learn.english.lango.presentation.home.settings.appearance.AppearanceSettingsViewModel
import learn.english.lango.presentation.home.settings.edit.SettingsEditViewModel
import learn.english.lango.presentation.home.settings.model.UserField
import learn.english.lango.presentation.training.TrainingViewModel
import learn.english.lango.domain.model.TrainingType
import app.core.shared.domain.interactors.SyncExercisesProgressInteractor
import learn.english.lango.presentation.courses.summary.LessonSummaryViewModel
import learn.english.lango.presentation.courses.lesson.story.StoryViewModel
import androidx.lifecycle.SavedStateHandle
import learn.english.lango.presentation.courses.lesson.LessonViewModel
import learn.english.lango.presentation.courses.lesson_preview.LessonPreviewViewModel
import learn.english.lango.presentation.courses.adapter.CoursesViewModel
import app.data.repositories.UserRepository
import app.domain.interactors.GetObFlow
import congrats.ObSubsCongratsViewModel
import org.koin.android.ext.koin.androidApplication
import app.domain.interactors.InAppPaymentTypeProvider
import app.domain.interactors.PurchaseInteractor
import app.domain.interactors.RestorePurchaseInteractor
import app.domain.interactors.UserFlowProvider
import app.domain.interactors.CurrentUserProvider
import notifications.NotificationsProvider
import app.domain.interactors.DeleteAllUserDataInteractor
import app.domain.interactors.LogoutUserInteractor
import app.settings.legal.SettingsLegalViewModel
import learn.english.lango.presentation.home.settings.SettingsViewModel
import app.data.repositories.AbTestStorage
import app.payments.inapp.InAppPaymentsViewModel
import learn.english.lango.presentation.payments.model.InAppPaymentType
import app.domain.interactors.GetTagsByTypeUseCase
import app.home.screen.ui.onboarding.duration.LessonDurationViewModel
import app.domain.interactors.GetTargetLevelsUseCase
import app.domain.interactors.ObInteractor
import app.onboarding.tagsbooks.TagsBooksViewModel
import app.onboarding.targetlevel.TargetLevelViewModel
import app.prefs.PrefsDataSource
import app.prefs.PrefsDataSourceImpl
import app.store.availability.AvailabilityChecker
import app.store.availability.GoogleAvailabilityChecker
import com.google.gson.Gson
import core.common.analytics.Analytics
import core.common.presentation.selection.SelectionDataMapper
import kotlinx.coroutines.runBlocking
import learn.english.app.domain.factory.ObUserFactory
import learn.english.lango.data.Settings
import learn.english.lango.data.network.LangoApi
import learn.english.lango.data.network.SessionInterceptor
import learn.english.lango.data.network.exception.RetrofitExceptionInterceptor
import learn.english.lango.domain.entity.ObFlow
import learn.english.lango.domain.interactors.GetCurrentSystemLanguage
import learn.english.lango.domain.interactors.GetNativeLanguageItems
import learn.english.lango.domain.interactors.GetObMultipleSelectionItemsByScreen
import learn.english.lango.domain.interactors.IsEmailValid
import learn.english.lango.domain.interactors.IsPasswordValid
import learn.english.lango.domain.interactors.SetCurrentSystemLanguage
import learn.english.lango.domain.model.AuthType
import learn.english.lango.domain.model.ObScreen
import learn.english.lango.presentation.auth.model.NavigationViewModel
import learn.english.lango.presentation.auth.sign_in.SignInViewModel
import learn.english.lango.presentation.gdpr.GdprViewModel
import learn.english.lango.presentation.payments.model.InAppPaymentTrigger
import learn.english.lango.utils.video.VideoWrapper
import learn.english.lango.presentation.onboarding.lesson_time.LessonTimeViewModel
import learn.english.lango.presentation.onboarding.lesson_weekdays.LessonWeekdaysViewModel
import learn.english.lango.presentation.onboarding.motivation.ObMotivationViewModel
import learn.english.lango.ui.onboarding.domains.ObLanguageDomainViewModel
import learn.english.lango.ui.onboarding.level.ObLanguageLevelViewModel
import learn.english.lango.ui.singleselection.SingleSelectionViewModel
import learn.english.lango.ui.tagsarticles.TagsArticlesViewModel
import learn.english.lango.utils.HapticFeedback
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import presentation.onboarding.multiple_selection.MultipleSelectionViewModel
import presentation.onboarding.name_input.NameInputViewModel
import presentation.onboarding.native_language.NativeLanguageViewModel
import retrofit2.converter.gson.GsonConverterFactory

/** Every class that the screens resolve. */
val appModule = module {
    // One Gson for the whole graph, shared by the Retrofit converter below and by any definition
    // that asks for Gson.
    single { Gson() }
    single { Analytics() }
    single { SelectionDataMapper() }
    // androidContext() is the context registered when Koin started, and every single here that
    // holds it keeps it for the life of the graph.
    single { Settings(androidContext()) }
    // Registered under the interface only. Both get<PrefsDataSource>() and parameters typed
    // PrefsDataSource receive this instance, while PrefsDataSourceImpl itself cannot be requested.
    single<PrefsDataSource> { PrefsDataSourceImpl(androidContext(), get(), get(), get()) }
    single<AvailabilityChecker> { GoogleAvailabilityChecker() }

    // Provides only LangoApi; the Retrofit instance and OkHttpClient are built inline and cannot
    // be requested from the graph. The base URL comes from the environment saved in prefs when
    // LangoApi is first resolved, and this single keeps that URL as long as it lives.
    single {
        Retrofit.Builder()
            .baseUrl(get<PrefsDataSource>().getEnvironment().baseUrl)
            .client(OkHttpClient.Builder().addInterceptor(RetrofitExceptionInterceptor()).addInterceptor(SessionInterceptor(get())).build())
            .addConverterFactory(GsonConverterFactory.create(get()))
            .build()
            .create(LangoApi::class.java)
    }

    single { ScreenListFromApiMapper() }
    single { ScreenListToApiMapper() }

    single { ObRepository(get(), get(), get()) }
    // GetObFlow is a single, so every run of the onboarding ViewModel definition below reuses the
    // same instance.
    single { GetObFlow(get()) }
    single { ObInteractor(get()) }
    single { ObUserFactory() }
    single { GetTargetLevelsUseCase() }
    single { GetObMultipleSelectionItemsByScreen() }
    single { GetCurrentSystemLanguage(get()) }
    single { SetCurrentSystemLanguage(get()) }
    single { GetNativeLanguageItems() }
    single { TagFromApiMapper() }
    single { GetTagsByTypeUseCase(get(), get()) }
    single { HapticFeedback(androidContext(), get()) }
    single { IsEmailValid() }
    single { IsPasswordValid() }
    // Builds its own PurchaseToApiMapper from the app's package name. Because that mapper is not a
    // definition, PurchaseInteractor below builds a separate one the same way, and
    // get<PurchaseToApiMapper>() would not resolve.
    single { SignUpAnonymouslyDataToApiMapper(PurchaseToApiMapper(androidContext().packageName), DayOfWeekToApiMapper()) }
    // Callers resolve BillingManager, never BillingManagerImpl, so the implementation is chosen
    // here alone.
    single<BillingManager> { BillingManagerImpl(androidContext()) }
    single { AbTestStorage(androidContext()) }
    // All six dependencies are matched by type. A new constructor parameter needs a definition of
    // its type somewhere in the graph, or resolution throws when UserRepository is first
    // requested.
    single { UserRepository(get(), get(), get(), get(), get(), get()) }
    single { UserFlowProvider(get()) }
    single { InAppPaymentTypeProvider(get()) }
    single { PurchaseInteractor(get(), PurchaseToApiMapper(androidContext().packageName), get()) }
    single { RestorePurchaseInteractor() }
    // The update and review managers are bound to their interfaces. HomeViewModel still receives
    // its AppUpdatesManager from the caller rather than from this single.
    single<AppUpdatesManager> { InAppUpdateManager(androidContext()) }
    single<ReviewManager> { InAppReviewManager(androidContext()) }
    single { NpsManager(androidContext(), get(), get()) }
    single { RateUsTriggersFlowUseCase() }
    single { ShouldShowPaymentOnStartUseCase(androidContext(), get()) }
    single { WordsCountForTrainingUseCase(get()) }
    single { GetLibraryTypeUseCase(androidContext()) }
    single { CoursesRepository(get()) }
    single { SelectLessonInteractor(get()) }
    // WorkManager.getInstance returns the app's WorkManager, and registering it here lets
    // definitions take it through get().
    single { WorkManager.getInstance(androidContext()) }
    single { SpeechManager(androidContext()) }
    single { VocabularyRepository(get()) }
    // filesDir is the app's private internal storage directory, handed to ContentRepository as a
    // plain File.
    single { ContentRepository(get(), androidContext().filesDir) }
    single { UpdateBookLastReadChapterInteractor(get()) }
    single { LibraryRepository(get()) }
    // A factory, so every class that asks for SessionClock gets a new one and no two of them share
    // clock state.
    factory { SessionClock() }
    single { GetNextChapterIdInteractor(get()) }
    single { VocabularyItemInteractor(get()) }
    single { GetChapterDetailsInteractor(get()) }
    single { ToggleBookmarkForContentInteractor(get()) }
    single { SyncExercisesProgressInteractor(get(), get()) }
    single { CompleteLessonInteractor(get(), get(), get()) }
    single { CurrentUserProvider(get()) }
    single { NotificationsProvider(androidContext(), get()) }
    single { LogoutUserInteractor(androidContext(), get(), get(), get(), get()) }
    single { DeleteAllUserDataInteractor(androidContext(), get(), get(), get(), get()) }

    viewModel { GdprViewModel(get(), get()) }
    // Registers a definition value instead of an inline lambda; it follows the same viewModel
    // rules as the definitions around it.
    viewModel(definition = CourseListViewModelDefinition)
    viewModel { CoursesViewModel(get(), get()) }
    // lessonId is the first parametersOf value: parametersOf(42) builds LessonViewModel(42, …),
    // with the six other arguments resolved by type. The preview below takes the same parameter.
    viewModel { (lessonId: Int) -> LessonViewModel(lessonId, get(), get(), get(), get(), get(), get()) }
    viewModel { (lessonId: Int) -> LessonPreviewViewModel(lessonId, get()) }
    viewModel { LessonSummaryViewModel(get()) }
    viewModel { LibraryViewModel(get(), get(), get()) }
    viewModel { LibraryViewModelV2(get(), get(), get()) }
    viewModel { VocabularyViewModel(get(), get(), get(), get()) }
    viewModel { AppearanceSettingsViewModel(get(), get()) }
    viewModel { SettingsViewModel(get(), get(), get(), get()) }
    viewModel { SettingsLegalViewModel(get(), get(), get()) }
    // The caller passes the UserField to edit, so each SettingsEditViewModel edits one field.
    viewModel { (userField: UserField) -> SettingsEditViewModel(userField, get(), get()) }
    // Creation throws if the caller does not pass a TrainingType through parametersOf.
    viewModel { (trainingType: TrainingType) -> TrainingViewModel(trainingType, get(), get(), get(), get(), get(), get()) }
    viewModel { (params: ReaderContentParams) -> ReaderViewModel(params, get(), get(), get(), get(), get(), get()) }
    // Parameters are read by position, so parametersOf must pass the String id first and the
    // LibraryCategoryType second. A value of another type in either position makes creation throw.
    viewModel { (id: String, type: LibraryCategoryType) -> LibraryCategoryViewModel(id, type, get(), get(), get()) }
    // Both book-details versions get the SharedPreferences file named "reading", opened with mode
    // 0, which is Context.MODE_PRIVATE. The platform returns the same instance for the same name,
    // so values stored by one version are seen by the other.
    viewModel { (bookId: Int) -> BookDetailsViewModel(bookId, get(), get(), get(), get(), get(), androidContext().getSharedPreferences("reading", 0)) }
    viewModel { (bookId: Int) -> BookDetailsViewModelV2(bookId, get(), get(), get(), get(), get(), androidContext().getSharedPreferences("reading", 0)) }
    // The SavedStateHandle arrives only as an explicit parameter, so the caller must pass one with
    // parametersOf.
    viewModel { (handle: SavedStateHandle) -> StoryViewModel(handle) }

    // The onboarding's screens, cached at GDPR or fetched now; none when both failed.
    viewModel {
        // runBlocking holds the requesting thread until GetObFlow finishes or fails. runCatching
        // catches any Throwable and substitutes ObFlow(emptyList(), null), so OnboardingViewModel
        // is always created, with no screens in that case.
        val flow = runBlocking { runCatching { get<GetObFlow>()() }.getOrDefault(ObFlow(emptyList(), null)) }
        // The system language is read from prefs once, at creation, and handed over as a plain
        // value.
        OnboardingViewModel(flow, get<PrefsDataSource>().getSystemLanguage(), get(), get(), get())
    }
    viewModel { ObLanguageLevelViewModel(get(), get()) }
    viewModel { ObLanguageDomainViewModel(get()) }
    viewModel { TargetLevelViewModel(get(), get(), get()) }
    viewModel { ObMotivationViewModel(get(), get()) }
    // Multiple and single selection both take the ObScreen to show; the class the caller requests
    // decides which one is built.
    viewModel { (screen: ObScreen) -> MultipleSelectionViewModel(screen, get(), get(), get()) }
    viewModel { (screen: ObScreen) -> SingleSelectionViewModel(screen, get(), get(), get()) }
    viewModel { NativeLanguageViewModel(get(), get(), get(), get(), get()) }
    viewModel { NameInputViewModel(get()) }
    viewModel { LessonDurationViewModel(get(), get()) }
    viewModel { LessonTimeViewModel(get()) }
    viewModel { LessonWeekdaysViewModel(get(), get()) }
    viewModel { TagsBooksViewModel(get(), get()) }
    viewModel { TagsArticlesViewModel(get(), get()) }
    viewModel { NavigationViewModel() }
    viewModel { (authType: AuthType) -> SignInViewModel(authType, get(), get(), get(), get(), get(), get(), get()) }
    viewModel { ForgotPasswordViewModel(get(), get()) }
    // The caller's AppUpdatesManager is the one used, even though the graph also holds an
    // AppUpdatesManager single.
    viewModel { (updatesManager: AppUpdatesManager) -> HomeViewModel(get(), updatesManager, get(), get(), get(), get(), get(), get()) }
    viewModel { NpsFinalViewModel(get()) }
    // Three parameters, read in the order screenName, productIds, trigger; trigger may be null.
    viewModel { (screenName: String, productIds: Set<String>, trigger: InAppPaymentTrigger?) ->
        BillingViewModel(screenName, productIds, trigger, get(), get())
    }
    viewModel { (type: InAppPaymentType) -> InAppPaymentsViewModel(type, get(), get(), get(), get(), get(), get()) }
    // androidApplication() supplies the Application, so this ViewModel holds no activity context.
    viewModel { ObSubsCongratsViewModel(androidApplication()) }
    // A factory, so each lookup creates a new VideoWrapper and separate screens never share one.
    factory { VideoWrapper(androidContext()) }
}
