/*
 * Picks the in-app payment variant from the user's A/B test group: "b" maps to PS_LANGO_3 and any
 * other group to PS_LANGO_2.
 */
package app.domain.interactors

import app.data.repositories.UserRepository
import learn.english.lango.presentation.payments.model.InAppPaymentType
import core.domain.FlowProvider

class InAppPaymentTypeProvider(
    private val userRepository: UserRepository
) : FlowProvider<InAppPaymentType> {

    override operator fun invoke(): InAppPaymentType {
        val result: InAppPaymentType = when (userRepository.abTestStorage.getGroup()) {
            "b" -> InAppPaymentType.PS_LANGO_3
            else -> InAppPaymentType.PS_LANGO_2
        }

        // залогировать SP
        userRepository.analytics.track(
            mapOf("inner_payment_test" to result.name)
        )

        return result
    }
}
