/*
 * Hosts the in-app paywall. It shows the paywall the view model picks as a child fragment,
 * receives purchase and restore callbacks through ObRootCallbacks and hands them to the view
 * model, and closes once purchases are recorded. Errors show as a message.
 */
package app.payments.inapp

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.core.common.billing.ObRootCallbacks
import learn.english.lango.R
import learn.english.lango.billing.model.Purchase
import learn.english.lango.presentation.payments.PaymentLango1Fragment
import learn.english.lango.presentation.payments.PaymentLango2BFragment
import learn.english.lango.presentation.payments.PaymentLango2Fragment
import learn.english.lango.presentation.payments.PaymentLango3Fragment
import learn.english.lango.presentation.payments.PaymentLango4Fragment
import learn.english.lango.presentation.payments.PaymentOffer1Fragment
import learn.english.lango.presentation.payments.model.InAppPaymentType
import learn.english.lango.utils.exceptions.AppException
import learn.english.lango.utils.extensions.showErrorMessage
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * The paywall opened inside the app: the view model picks the paywall, shown here as a child; what the
 * user buys or restores is recorded with the backend, then the screen closes.
 */
class InAppPaymentsRootFragment : Fragment(R.layout.fragment_in_app_payments), ObRootCallbacks {
    /**
     * Lazy, because the arguments are not yet set while the fragment is being constructed.
     */
    private val args by lazy { InAppPaymentsRootFragmentArgs.fromBundle(requireArguments()) }
    /**
     * The payment type from the arguments is passed to the view model as its Koin parameter when
     * the view model is first created.
     */
    val viewModel: InAppPaymentsViewModel by viewModel { parametersOf(args.paymentType) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.paymentScreenData.observe(viewLifecycleOwner) { (type, _) ->
            if (childFragmentManager.findFragmentById(R.id.paywallContainer) == null)
                childFragmentManager.beginTransaction().replace(R.id.paywallContainer, paywallFor(type)).commit()
        }
        // Any recorded-purchases event closes the screen, whatever its value.
        viewModel.purchasesRecorded.observe(viewLifecycleOwner) { findNavController().navigateUp() }
        // An AppException supplies its own message resource; any other error shows err_default.
        viewModel.errorEvent.observe(viewLifecycleOwner) { showErrorMessage((it as? AppException)?.messageRes ?: R.string.err_default) }
    }

    /**
     * Every other payment type falls back to PaymentLango2BFragment.
     */
    private fun paywallFor(type: InAppPaymentType): Fragment = when (type) {
        InAppPaymentType.PS_LANGO_1 -> PaymentLango1Fragment()
        InAppPaymentType.PS_LANGO_2 -> PaymentLango2Fragment()
        InAppPaymentType.PS_LANGO_3 -> PaymentLango3Fragment()
        InAppPaymentType.PS_LANGO_4 -> PaymentLango4Fragment()
        InAppPaymentType.PS_OFFER_1 -> PaymentOffer1Fragment()
        else -> PaymentLango2BFragment()
    }

    override fun onPurchasesChanged(purchases: Set<Purchase>) {
        viewModel.purchase(purchases)
    }

    override fun onPurchasesRestored(purchases: Set<Purchase>) {
        // The restore runs inside the view model's launch, not tied to the fragment's view.
        viewModel.launch { RestorePurchasesCoroutine(viewModel, purchases)() }
    }
}
