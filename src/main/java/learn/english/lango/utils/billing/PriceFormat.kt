/*
 * Formats billing prices and period labels for paywall texts. A price becomes the currency symbol
 * followed by the amount with two decimals, or the currency code when Java's Currency does not
 * know that code. Period maths rests on BillingPeriod.months, which spreads a subscription's price
 * over another period. Many functions here only forward to another one.
 */
package learn.english.lango.utils.billing

import android.content.res.Resources
import learn.english.lango.R
import learn.english.lango.billing.model.BillingPeriod
import learn.english.lango.billing.model.Product
import learn.english.lango.billing.model.SubscriptionData
import java.util.Currency
import kotlin.math.roundToInt

fun <T> List<Product>.filterByType(type: Class<T>): List<T> = filterIsInstance(type)

/** The currency's symbol ($ for USD); the code itself when it has none. */
fun Product.getCurrency(): String = runCatching { Currency.getInstance(currency).symbol }.getOrDefault(currency)

/**
 * Example: ("USD", 4.5) gives "$4.50" where the default locale's symbol for USD is "$"; an unknown
 * code "XYZ" makes getInstance throw and gives "XYZ4.50". The decimal separator follows the
 * default locale.
 */
fun toPriceWithCurrency(currency: String, price: Double) = "%s%.2f".format(runCatching { Currency.getInstance(currency).symbol }.getOrDefault(currency), price)

fun Product.getPriceText() = toPriceWithCurrency(currency, price)

val SubscriptionData.priceValue get() = price

/** Months in the period (a week is 12/52 of one). */
fun BillingPeriod.getMonthsMultiplier() = months

/** The period's length in months (inMonths) or in its own unit. */
fun BillingPeriod.getPeriodCount(inMonths: Boolean) = if (inMonths && this != BillingPeriod.WEEKLY) months.roundToInt() else 1

/**
 * At zero or fewer months the whole price is returned; otherwise, for example, 59.99 over 12
 * months gives about 5.00.
 */
fun SubscriptionData.getMonthlyPrice() = if (billingPeriod.months > 0) price / billingPeriod.months else price

/**
 * Rounds to the nearest whole number, halves upward: 12.5 gives 13.
 */
fun Double.roundPercent() = roundToInt()

/** "week", "1 month", "3 months"…; single drops the count of one-unit periods. */
fun BillingPeriod.getPeriodLabel(resources: Resources, shortLabel: Boolean, needSingle: Boolean = false): String = when (this) {
    // needSingle only changes MONTHLY and shortLabel only YEARLY; QUARTER and HALF_YEARLY put the
    // rounded month count into the string.
    BillingPeriod.WEEKLY -> resources.getString(R.string.billing_period_week)
    BillingPeriod.MONTHLY -> resources.getString(if (needSingle) R.string.billing_period_month else R.string.billing_period_1_month)
    BillingPeriod.QUARTER, BillingPeriod.HALF_YEARLY -> resources.getString(R.string.billing_period_months, months.roundToInt())
    BillingPeriod.YEARLY -> resources.getString(if (shortLabel) R.string.billing_period_year else R.string.billing_period_12_months)
    BillingPeriod.INVALID -> resources.getString(R.string.billing_period_none)
}

/** The product's price spread over the given period: "$0.77 / week". */
fun SubscriptionData.getPricePerPeriod(resources: Resources, period: BillingPeriod): String =
    resources.getString(R.string.price_per_period, toPriceWithCurrency(currency, price / billingPeriod.months * period.months), period.getPeriodLabel(resources, true, true))

fun formatPrice(currency: String, price: Double) = toPriceWithCurrency(currency, price)

fun Product.toPriceString() = getPriceText()

/** The price of one month of the subscription. */
fun SubscriptionData.getPricePerUnit() = getMonthlyPrice()

/** Months in the period. */
fun BillingPeriod.getUnitCount() = months

/**
 * lowercase uses the invariant locale, not the device's.
 */
fun BillingPeriod.getPeriodString(resources: Resources, resultToLowercase: Boolean) =
    getPeriodLabel(resources, shortLabel = true).let { if (resultToLowercase) it.lowercase() else it }

fun Product.getFormattedPrice() = getPriceText()

fun BillingPeriod.getBillingPeriod(resources: Resources, resultToLowercase: Boolean) = getPeriodString(resources, resultToLowercase)
