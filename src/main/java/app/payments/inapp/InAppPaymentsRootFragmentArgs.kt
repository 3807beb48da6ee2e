/*
 * Turns a navigation Bundle into a required payment trigger plus an optional payment type, and
 * makes the class available under a second name. fromBundle sets the bundle's class loader,
 * requires the "trigger" key, checks that each argument type is Parcelable or Serializable, then
 * reads each value. When the "payment_type" key is absent, the payment type falls back to
 * NOT_DEFINED.
 */
package app.payments.inapp

import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable
import learn.english.lango.presentation.payments.model.InAppPaymentTrigger
import learn.english.lango.presentation.payments.model.InAppPaymentType

data class InAppPaymentsRootFragmentArgs(
        val trigger: InAppPaymentTrigger,
        val paymentType: InAppPaymentType = InAppPaymentType.NOT_DEFINED,
) {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): InAppPaymentsRootFragmentArgs {
            // Must come before any get call, so that custom Parcelable values can be unmarshalled
            // with this app's classes.
            bundle.classLoader = InAppPaymentsRootFragmentArgs::class.java.classLoader
            // Unlike payment_type, trigger has no fallback, so a missing key fails at once.
            if (!bundle.containsKey("trigger")) {
                throw IllegalArgumentException("Required argument \"trigger\" is missing and does not have an android:defaultValue")
            }
            // This tests the declared class, not the stored value. An enum passes because every
            // enum is Serializable.
            if (!Parcelable::class.java.isAssignableFrom(InAppPaymentTrigger::class.java) && !Serializable::class.java.isAssignableFrom(
                            InAppPaymentTrigger::class.java
                    )
            ) {
                throw UnsupportedOperationException("${InAppPaymentTrigger::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
            }
            // A present key holding null throws here. A value of another type fails the cast with
            // ClassCastException instead.
            val trigger =
                    bundle.get("trigger") as InAppPaymentTrigger? ?: throw IllegalArgumentException(
                            "Argument \"trigger\" is marked as non-null but was passed a null value."
                    )

            val paymentType: InAppPaymentType

            // Only a missing key yields the default. A key present with a null value still throws
            // below.
            if (bundle.containsKey("payment_type")) {
                if (!Parcelable::class.java.isAssignableFrom(InAppPaymentType::class.java) && !Serializable::class.java.isAssignableFrom(
                                InAppPaymentType::class.java
                        )
                ) {
                    throw UnsupportedOperationException("${InAppPaymentType::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
                }
                paymentType =
                        bundle.get("payment_type") as InAppPaymentType? ?: throw IllegalArgumentException(
                                "Argument \"payment_type\" is marked as non-null but was passed a null value."
                        )
            } else {
                paymentType = InAppPaymentType.NOT_DEFINED
            }
            return InAppPaymentsRootFragmentArgs(
                    trigger, paymentType
            )
        }
    }
}

/**
 * Either name can be used for the same arguments class.
 */
typealias InAppPaymentsFragmentArgs = InAppPaymentsRootFragmentArgs
