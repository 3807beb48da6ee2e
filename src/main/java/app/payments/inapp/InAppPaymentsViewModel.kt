/*
 * Holds the paywall's state. On creation it binds userData to the user provider's result and, in a
 * coroutine, resolves which payment type to show, then publishes that type with its matching
 * screen. purchase records purchases through the interactor and fires a one-shot event.
 * inAppPaymentType is assigned only inside that coroutine, so any reader, such as
 * RestorePurchasesCoroutine, must run after it completes.
 */
package app.payments.inapp

import learn.english.lango.billing.model.Purchase
import app.domain.interactors.GetObFlow
import app.domain.interactors.InAppPaymentTypeProvider
import app.domain.interactors.PurchaseInteractor
import app.domain.interactors.RestorePurchaseInteractor
import app.domain.interactors.UserFlowProvider
import app.domain.models.User
import core.common.analytics.Analytics
import core.common.presentation.base.BaseViewModel
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Job
import lib.core.presentation.livedata.SingleLiveEvent
import learn.english.lango.domain.model.ScreenData
import learn.english.lango.presentation.payments.model.InAppPaymentType

class InAppPaymentsViewModel(
    private val predefinedInAppPaymentType: InAppPaymentType,
    private val purchaseInteractor: PurchaseInteractor,
    val restorePurchaseInteractor: RestorePurchaseInteractor,
    val analyticsManager: Analytics,
    private val getObFlow: GetObFlow,
    private val getInAppPaymentTypeInteractor: InAppPaymentTypeProvider,
    getUpdatableUserInteractor: UserFlowProvider,
) : BaseViewModel() {

    /**
     * Reading this before the init coroutine assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var inAppPaymentType: InAppPaymentType
        private set
    val userData = MutableLiveData<User>()
    /**
     * The second value is the first ob flow screen whose obScreen equals the resolved type's
     * obScreen, or null when there is none.
     */
    val paymentScreenData = MutableLiveData<Pair<InAppPaymentType, ScreenData?>>()
    /**
     * Fires once for each purchase call that returns without throwing.
     */
    val purchasesRecorded = SingleLiveEvent<Unit>()

    init {
        bind(userData, getUpdatableUserInteractor())
        launch(
            block = {
                val screens = getObFlow().screens
                // The last two payment types (CACHED and NOT_DEFINED) are resolved at runtime
                inAppPaymentType = when (predefinedInAppPaymentType) {
                    // Matches the first paywall screen's obScreen against the enum values. No
                    // paywall screen or no match yields PS_LANGO_2_B.
                    InAppPaymentType.CACHED ->
                        screens.firstOrNull { screen -> screen.isPaywall }?.obScreen?.let { obScreen ->
                            InAppPaymentType.values().find { it.obScreen != null && it.obScreen == obScreen }
                        } ?: InAppPaymentType.PS_LANGO_2_B

                    // The provider decides the type when the predefined value gives no answer.
                    InAppPaymentType.NOT_DEFINED -> getInAppPaymentTypeInteractor()
                    else -> predefinedInAppPaymentType
                }
                paymentScreenData.value = (inAppPaymentType to screens.firstOrNull { screen -> screen.obScreen == inAppPaymentType.obScreen })
            }
        )
    }

    /**
     * The purchase runs with the loading indicator shown. The event is set only after
     * purchaseInteractor.purchase returns.
     */
    fun purchase(purchases: Set<Purchase>): Job = launchBase(showLoading = true, block = {
        purchaseInteractor.purchase(purchases)
        purchasesRecorded.value = Unit
    })
}
