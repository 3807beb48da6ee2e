/*
 * Bridges the billing client's connection callbacks to the coroutine suspended in connect. It
 * updates the manager's connected flag on each callback and resumes only while the continuation is
 * still active.
 */
package app.purchases.data

import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

internal class ConnectionListener(
    private val continuation: CancellableContinuation<Boolean>,
    private val manager: BillingManagerImpl,
) : BillingClientStateListener {
    override fun onBillingServiceDisconnected() {
        manager.connected = false
        // The isActive check keeps a later callback, such as a disconnect after setup, from
        // resuming a continuation that has already resumed.
        if (continuation.isActive) {
            continuation.resume(false)
            continuation.cancel()
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        manager.connected = true
        if (continuation.isActive) {
            continuation.resume(true)
            continuation.cancel()
        }
    }
}
