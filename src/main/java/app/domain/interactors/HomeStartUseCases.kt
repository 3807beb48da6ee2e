/*
 * Small use cases for the start of the home screen: a shared stream of rate-us triggers, the
 * once-a-day paywall rule, the word count for a training, and the stored library version. The
 * paywall rule and the library version read private SharedPreferences files. The other two wrap a
 * LangoApi call or an in-memory flow.
 */
package app.domain.interactors

import android.content.Context
import androidx.core.content.edit
import app.core.main.presentation.home.LibraryType
import app.purchases.domain.BillingManager
import learn.english.lango.billing.model.ProductType
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import learn.english.lango.data.network.LangoApi
import learn.english.lango.domain.model.TrainingType
import org.threeten.bp.LocalDate

/** Something the user did that may lead to the rating survey (a finished lesson or training). */
data class RateUsTrigger(val key: String)

/** The rate-us triggers as the screens post them. */
class RateUsTriggersFlowUseCase {
    /**
     * The flow has no replay, so a trigger posted while nobody collects is lost. The 10 extra
     * slots let tryEmit succeed without suspending while collectors lag.
     */
    private val triggers = MutableSharedFlow<RateUsTrigger>(extraBufferCapacity = 10)

    operator fun invoke() = triggers.asSharedFlow()

    /**
     * Returns false, and the trigger is dropped, when collectors already have 10 unread triggers
     * buffered.
     */
    fun post(trigger: RateUsTrigger) = triggers.tryEmit(trigger)
}

/** The paywall opens at the start of the home once a day for a user without premium, from the day after the first start. */
class ShouldShowPaymentOnStartUseCase(context: Context, private val billingManager: BillingManager) {
    private val prefs = context.getSharedPreferences("payment_on_start", Context.MODE_PRIVATE)

    /** Premium is a subscription or a lifetime purchase in the store. */
    suspend fun isPremium() = billingManager.connect() &&
        (billingManager.queryPurchases(ProductType.SUBSCRIPTION) + billingManager.queryPurchases(ProductType.NON_CONSUMABLE)).isNotEmpty()

    suspend operator fun invoke(): Boolean {
        // Days are epoch-day numbers in the system time zone. The very first call stores today as
        // the first day.
        val today = LocalDate.now().toEpochDay()
        val firstDay = prefs.getLong(FIRST_DAY, today).also { if (!prefs.contains(FIRST_DAY)) prefs.edit { putLong(FIRST_DAY, it) } }
        // Premium is checked first, on every call. Example: the first start on day 19000 returns
        // false; the first call on day 19001 records 19001 and returns true; later calls that day
        // return false.
        if (isPremium() || today == firstDay || prefs.getLong(LAST_DAY, 0) == today) return false
        prefs.edit { putLong(LAST_DAY, today) }
        return true
    }

    private companion object {
        const val FIRST_DAY = "first_day"
        const val LAST_DAY = "last_day"
    }
}

/** How many of the user's words a training would take, as the backend counts them. */
class WordsCountForTrainingUseCase(private val api: LangoApi) {
    suspend operator fun invoke(trainingType: TrainingType) = api.getWordsCount(trainingType.analyticsTitle)
}

/** The library version: the setting "library_type", V1 unless set. */
class GetLibraryTypeUseCase(context: Context) {
    private val prefs = context.getSharedPreferences("library", Context.MODE_PRIVATE)

    /**
     * If the stored name is not a LibraryType constant, valueOf throws IllegalArgumentException.
     */
    operator fun invoke() = LibraryType.valueOf(prefs.getString("library_type", null) ?: LibraryType.V1.name)
}
