/*
 * Three aliases of one directions type, so all three names are interchangeable.
 */
package learn.english.lango

/** The in-app paywall's direction, under the names the screens give it. */
typealias PaymentNavDirections = app.core.main.PaymentDirections
typealias InAppPaymentDirections = app.core.main.PaymentDirections
typealias PaymentNavigation = app.core.main.PaymentDirections
