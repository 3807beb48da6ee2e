package learn.english.lango.utils.widgets.products

import android.content.Context
import android.util.AttributeSet

/** The product card of the second paywall: the first paywall's card. */
class ProductViewV2(context: Context, attrs: AttributeSet?) : ProductViewV1(context, attrs)

/** The product card of the second paywall's B variant: the first paywall's card. */
class ProductViewV2B(context: Context, attrs: AttributeSet?) : ProductViewV1(context, attrs)
