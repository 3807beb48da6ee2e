package common

import android.text.TextUtils

/** The template with ^1, ^2… replaced by the given values; the template's spans stay. */
fun formatTemplate(template: CharSequence, vararg values: CharSequence?): CharSequence =
    TextUtils.expandTemplate(template, *values.filterNotNull().toTypedArray())
