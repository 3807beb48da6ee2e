/*
 * Product id strings for the paywalls, one constant each, used for the store's product queries and
 * purchases.
 */
package learn.english.lango.data.billing

/** The store's products that the paywalls offer. */
enum class ProductIds(val productId: String) {
    PRODUCT_WEEK_TRIAL("lango_week_3_days"),
    PRODUCT_MONTH("lango_month"),
    PRODUCT_1_MONTH_3_DAYS("lango_month_3_days"),
    PRODUCT_3MONTH("lango_3_month"),
    PRODUCT_6_MONTH("lango_6_month"),
    PRODUCT_6_MONTH_3_DAYS("lango_6_month_3_days"),
    PRODUCT_YEAR("lango_year"),
    PRODUCT_YEAR_3_DAYS("lango_year_3_days"),
    PRODUCT_YEAR_CHEAP("lango_year_cheap"),
    PRODUCT_YEAR_EXPENSIVE("lango_year_expensive"),
    LIFETIME("lango_lifetime"),
    LIFETIME_EXPENSIVE("lango_lifetime_expensive")
}
