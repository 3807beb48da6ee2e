/*
 * A runtime exception that carries a billing error code and takes its message from that code.
 */
package learn.english.lango.purchases

import learn.english.lango.billing.BillingErrorCode

class BillingException(val billingResponse: BillingErrorCode) : RuntimeException() {
    override val message: String
        get() = billingResponse.message
}
